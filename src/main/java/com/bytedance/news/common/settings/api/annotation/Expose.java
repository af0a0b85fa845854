/*
 * Marks a type with the ExposeTime at which it is exposed. CLASS retention keeps it in class files
 * but not at run time.
 */
package com.bytedance.news.common.settings.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface Expose {
    ExposeTime time();
}
