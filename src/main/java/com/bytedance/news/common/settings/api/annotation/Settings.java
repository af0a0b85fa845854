package com.bytedance.news.common.settings.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a settings interface; its values are kept under {@link #storageKey}. The build-time
 * collect plug-in finds these interfaces and records their keys in AllSettingsProvider.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Settings {
    String storageKey();
}
