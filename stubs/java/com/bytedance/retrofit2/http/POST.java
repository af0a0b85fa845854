/*
 * Stand-in for TTNet's Retrofit fork (not served by any registry): HTTP POST service method.
 */
package com.bytedance.retrofit2.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface POST {
    /** Path or absolute URL; an @Url parameter takes its place. */
    String value() default "";
}
