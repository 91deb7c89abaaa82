package com.telnomex.phone.common.privacy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 敏感信息掩码规则
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface MaskRule
{
    /** 掩码起始位置 */
    public int start();

    /** 掩码是否反转处理 */
    public boolean reverse() default false;

    /** 掩码终止位置（reverse为true，等同于长度） */
    public int end();

    /** 掩码替换字符 */
    public char replace() default '*';
}
