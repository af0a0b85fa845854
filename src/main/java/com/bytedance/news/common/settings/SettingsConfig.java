/*
 * Holds the context and request service that the settings runtime reads. Instances come only from
 * Builder: build rejects a missing field, then keeps the application context of the given context
 * when there is one, so the config outlives a shorter-lived context such as an Activity.
 */
package com.bytedance.news.common.settings;

import android.content.Context;

import com.bytedance.news.common.settings.api.RequestService;

/**
 * What the settings runtime needs from the app: a context and the service that fetches settings.
 */
public class SettingsConfig {

    private final Context mContext;
    private final RequestService mRequestService;

    /**
     * Private, so a config exists only after Builder.build has checked both fields.
     */
    private SettingsConfig(Context context, RequestService requestService) {
        mContext = context;
        mRequestService = requestService;
    }

    public Context getContext() {
        return mContext;
    }

    public RequestService getRequestService() {
        return mRequestService;
    }

    public static class Builder {
        private Context mContext;
        private RequestService mRequestService;

        public Builder context(Context context) {
            mContext = context;
            return this;
        }

        public Builder requestService(RequestService requestService) {
            mRequestService = requestService;
            return this;
        }

        public SettingsConfig build() {
            // A missing field fails here at build time, not later when the runtime first reads the
            // config.
            if (mContext == null || mRequestService == null) {
                throw new IllegalArgumentException("SettingsConfig needs a context and a request service");
            }
            // Falls back to the given context itself when it has no application context.
            return new SettingsConfig(mContext.getApplicationContext() != null
                    ? mContext.getApplicationContext() : mContext, mRequestService);
        }
    }
}
