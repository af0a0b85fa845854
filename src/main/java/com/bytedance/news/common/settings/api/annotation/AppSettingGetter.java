package com.bytedance.news.common.settings.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the getter of one setting in a settings interface: its key, what it is for, who owns it,
 * whether its value sticks once read (isSticky) and whether it is kept only in memory (isTransient).
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AppSettingGetter {
    String key();

    String desc() default "";

    String owner() default "";

    boolean isSticky() default false;

    boolean isTransient() default false;
}
