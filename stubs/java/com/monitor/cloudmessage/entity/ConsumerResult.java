/*
 * Stand-in for the cloud-message SDK's consumer result (not served by any registry).
 */
package com.monitor.cloudmessage.entity;

public final class ConsumerResult {
    private final boolean success;
    private final String errMsg;
    private final Object extra;

    private ConsumerResult(boolean success, String errMsg, Object extra) {
        this.success = success;
        this.errMsg = errMsg;
        this.extra = extra;
    }

    public static ConsumerResult build(boolean success, String errMsg, Object extra) {
        return new ConsumerResult(success, errMsg, extra);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public Object getExtra() {
        return extra;
    }
}
