/*
 * Stand-in for TTNet's Retrofit fork (not served by any registry): the body is built from
 * @FieldMap as application/x-www-form-urlencoded.
 */
package com.bytedance.retrofit2.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FormUrlEncoded {}
