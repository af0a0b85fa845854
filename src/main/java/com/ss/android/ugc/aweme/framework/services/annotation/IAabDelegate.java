package com.ss.android.ugc.aweme.framework.services.annotation;

import java.util.List;

/**
 * Supplies a service that lives in a dynamically delivered (AAB) module, registered with
 * StaticServiceImplManager under the service interface's name.
 */
public interface IAabDelegate {
    Object getService();

    List<Object> getServices();
}
