package com.bytedance.news.common.settings.internal;

/**
 * Builds an instance of the given class, or returns null when it can't.
 */
public interface InstanceCreator {

    <T> T create(Class<T> clazz);
}
