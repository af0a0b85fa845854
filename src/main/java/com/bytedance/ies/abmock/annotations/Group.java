package com.bytedance.ies.abmock.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a static field of a settings or experiment class as one of its values; the one marked
 * isDefault (or the only one) is the value used when nothing is stored, and its type is the
 * setting's type.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Group {
    String value() default "";

    boolean isDefault() default false;
}
