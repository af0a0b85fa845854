package com.bytedance.ies.abmock.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Who owns a setting or experiment (comma-separated when several). */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Owner {
    String value();
}
