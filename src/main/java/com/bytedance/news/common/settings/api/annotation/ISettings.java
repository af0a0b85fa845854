package com.bytedance.news.common.settings.api.annotation;

/**
 * The super-interface of a settings interface whose values come from the server.
 */
public interface ISettings {
}
