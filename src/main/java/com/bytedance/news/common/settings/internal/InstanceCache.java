package com.bytedance.news.common.settings.internal;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance per class for the whole process: the first {@link #obtain} of a class builds it with
 * the given creator; later calls return that instance. A null result is not kept, so the next call
 * tries again.
 */
public class InstanceCache {

    private static final ConcurrentHashMap<Class<?>, Object> sInstances = new ConcurrentHashMap<>();

    private InstanceCache() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T obtain(Class<T> clazz, InstanceCreator creator) {
        Object instance = sInstances.get(clazz);
        if (instance == null) {
            synchronized (clazz) {
                instance = sInstances.get(clazz);
                if (instance == null) {
                    instance = creator.create(clazz);
                    if (instance != null) {
                        sInstances.put(clazz, instance);
                    }
                }
            }
        }
        return (T) instance;
    }
}
