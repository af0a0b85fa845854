package com.bytedance.ies.abmock.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The key of an A/B experiment class; a launch experiment is read from the launch repository,
 * which keeps the values the app started with.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ABKey {
    String value();

    boolean launchExperiment() default false;
}
