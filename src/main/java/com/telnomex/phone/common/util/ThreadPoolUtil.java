/*
 * Process-wide singleton that wraps one cached thread pool. Tasks reuse idle threads, and new
 * threads are made on demand with no upper bound.
 */
package com.telnomex.phone.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

/**
 * 公共线程池: 执行消息处理、回应和监听器回调.
 */
public class ThreadPoolUtil {

    private static final ThreadPoolUtil INSTANCE = new ThreadPoolUtil();

    // 守护线程,不阻止程序退出
    private final ExecutorService executor = Executors.newCachedThreadPool(
            new BasicThreadFactory.Builder().namingPattern("common-pool-%d").daemon(true).build());

    public static ThreadPoolUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The Future holds any exception the task throws, and nothing prints it.
     */
    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
