/*
 * Stand-in for the APM service's IEnsure (com.bytedance.services.apm.api, not served by any
 * registry): reports a state the code holds should never be reached.
 */
package com.bytedance.services.apm.api;

public interface IEnsure {
    void ensureNotReachHere(String message);

    void ensureNotReachHere(Throwable throwable, String message);
}
