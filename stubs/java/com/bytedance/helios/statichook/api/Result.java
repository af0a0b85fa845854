/*
 * Stand-in for the pre-call verdict of the static-hook runtime (com.bytedance.helios.statichook.api,
 * not served by any registry): whether the guarded call is stopped and, if so, the value handed to
 * the caller instead of the call's own result.
 */
package com.bytedance.helios.statichook.api;

public class Result {
    private final boolean isIntercept;
    private final Object returnValue;

    public Result(boolean isIntercept, Object returnValue) {
        this.isIntercept = isIntercept;
        this.returnValue = returnValue;
    }

    public boolean isIntercept() {
        return isIntercept;
    }

    public Object getReturnValue() {
        return returnValue;
    }
}
