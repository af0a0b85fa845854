/*
 * Stand-in for TTNet's Retrofit fork (not served by any registry): the parameter is the request
 * body (TypedOutput, byte[], String, or an object sent as JSON).
 */
package com.bytedance.retrofit2.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Body {}
