/*
 * Stand-in for the APM SDK's IDynamicParams (com.bytedance.apm.core, not served by any registry):
 * values that change while the app runs and go with each report.
 */
package com.bytedance.apm.core;

import java.util.Map;

public interface IDynamicParams {
    Map<String, String> getCommonParams();

    String getSessionId();

    long getUid();
}
