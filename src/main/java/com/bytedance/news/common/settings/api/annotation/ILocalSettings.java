package com.bytedance.news.common.settings.api.annotation;

/**
 * The super-interface of a settings interface whose values are kept on the device only.
 */
public interface ILocalSettings {
}
