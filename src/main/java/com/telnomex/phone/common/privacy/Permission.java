package com.telnomex.phone.common.privacy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 权限检查
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Permission
{
    /** 例如：{10011021011,11923110000,100000203}，一个方法有多个权限，则可以进行设置 */
    public long[] funcs();
}
