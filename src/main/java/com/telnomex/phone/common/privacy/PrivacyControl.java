package com.telnomex.phone.common.privacy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 私有控制，标记
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PrivacyControl
{
}
