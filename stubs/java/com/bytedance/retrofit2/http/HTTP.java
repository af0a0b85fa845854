/*
 * Stand-in for TTNet's Retrofit fork (not served by any registry): service method with a custom
 * HTTP method.
 */
package com.bytedance.retrofit2.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HTTP {
    /** Method name, or "{NAME}" to take it from the @Method("NAME") parameter. */
    String method();
}
