/*
 * Stand-in for TTNet's Retrofit fork (not served by any registry): int parameter: largest response
 * body to read, in bytes (0 or less: no limit).
 */
package com.bytedance.retrofit2.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface MaxLength {}
