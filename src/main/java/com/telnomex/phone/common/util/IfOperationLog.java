/*
 * A runtime-retained annotation carrying two required ints: an operation type code and a function
 * type code.
 */
package com.telnomex.phone.common.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface IfOperationLog {

    /**
     * 操作类型
     */
    int operationType();

    /**
     * 功能类型
     */
    int funcType();
}
