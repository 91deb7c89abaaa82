/*
 * Counts the rows once, then fetches pages by index 0, 1, 2 and so on and hands each page to the
 * consumer.
 */
package com.telnomex.phone.common.util;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

/**
 * 分页处理工具类：先取总数，再按页取数据并逐页处理
 */
public class PageProcessor<T> {
    public void processByPages(LongSupplier counter, BiFunction<Long, Long, List<T>> pageFetcher, Consumer<List<T>> pageConsumer, int pageSize) {
        long count = counter.getAsLong();
        if (count <= 0) {
            return;
        }
        // Rounds up: a count of 25 with pageSize 10 gives 3 pages; a pageSize of 0 throws
        // ArithmeticException.
        long steps = count % pageSize == 0 ? count / pageSize : count / pageSize + 1;
        for (int i = 0; i < steps; i++) {
            List<T> pageData = pageFetcher.apply((long)i, (long)pageSize);
            pageConsumer.accept(pageData);
        }
    }
}
