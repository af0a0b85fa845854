package com.bytedance.news.common.settings.api.annotation;

/**
 * A settings value type that can build its own default value.
 */
public interface IDefaultValueProvider<T> {

    T create();
}
