/*
 * Stand-in for TTNet's TTDispatchResult (not served by any registry): the outcome of
 * TTNetInit.ttUrlDispatchV2: the URL after the TNC dispatch rules and the etag of the config used.
 */
package com.bytedance.frameworks.baselib.network.http.cronet.impl;

public class TTDispatchResult {
    public enum DispatchState {
        SUCCESS,
        /** TTNet had not finished initialising within the timeout. */
        TIMEOUT,
        INVALID_URL
    }

    private final String originalUrl;
    private final String finalUrl;
    private final String etag;
    private final DispatchState dispatchState;

    public TTDispatchResult(String originalUrl, String finalUrl, String etag, DispatchState dispatchState) {
        this.originalUrl = originalUrl;
        this.finalUrl = finalUrl;
        this.etag = etag;
        this.dispatchState = dispatchState;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getFinalUrl() {
        return finalUrl;
    }

    public String getEtag() {
        return etag;
    }

    public DispatchState getDispatchState() {
        return dispatchState;
    }
}
