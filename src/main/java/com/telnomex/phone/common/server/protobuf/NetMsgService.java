/*
 * Method annotation kept at runtime, so reflection can read it; it carries a numeric id, a type
 * string and the flags syncOnSession and continuation, whose defaults are 0, the empty string,
 * true and false.
 */
package com.telnomex.phone.common.server.protobuf;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface NetMsgService {
    int id() default 0;

    String type() default "";

    boolean syncOnSession() default true;

    boolean continuation() default false;


}
