package com.ss.android.ugc.aweme.framework.services;

import java.util.Collections;
import java.util.Set;

/**
 * Entry point for service lookups: {@code ServiceManager.get().getService(IFoo.class)}. Resolves
 * through the static registry {@link StaticServiceImplManager}; a single lookup that the registry
 * does not know falls back to an AAB delegate registered under the interface name.
 */
public class ServiceManager {

    private static class SingleInstanceHolder {
        private static final ServiceManager INSTANCE = new ServiceManager();
    }

    public static ServiceManager get() {
        return SingleInstanceHolder.INSTANCE;
    }

    /**
     * Returns the registry's memoised implementation of clazz, or null when none is registered.
     */
    public <T> T getService(Class<T> clazz) {
        StaticServiceImplManager manager = StaticServiceImplManager.getInstance();
        T service = manager.getStaticServiceImpl(clazz, clazz.getName());
        if (service == null) {
            service = manager.getServiceFromAabDelegate(clazz.getName());
        }
        return service;
    }

    /**
     * Returns every registered implementation of clazz, or an empty set when none is registered.
     */
    public <T> Set<T> getServices(Class<T> clazz) {
        Set<T> services = StaticServiceImplManager.getInstance().getStaticServiceImplSet(clazz);
        if (services == null) {
            return Collections.emptySet();
        }
        return services;
    }
}
