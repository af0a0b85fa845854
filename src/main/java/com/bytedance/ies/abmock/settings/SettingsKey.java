package com.bytedance.ies.abmock.settings;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The key a settings class is stored under. */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface SettingsKey {
    String value();
}
