package com.ss.android.ugc.aweme.framework.services.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as the implementation of the listed service interfaces. StaticServiceImplManager
 * is the registry built from these declarations. Kotlin writes the list as
 * {@code service = [IFoo::class]} (or several classes in the brackets).
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ServiceImpl {
    Class<?>[] service();

    /**
     * Whether one shared instance serves every lookup.
     */
    boolean singleton() default false;
}
