/*
 * Stand-in for Keva's KevaBuilder (com.bytedance.keva, a key-value store not served by any
 * registry): holds the Context that Keva's repositories are opened with. It must be set before
 * Keva.forceInit() or any Keva.getRepo call.
 */
package com.bytedance.keva;

import android.content.Context;

public final class KevaBuilder {
    private static final KevaBuilder INSTANCE = new KevaBuilder();

    private volatile Context context;

    private KevaBuilder() {
    }

    public static KevaBuilder getInstance() {
        return INSTANCE;
    }

    /** Keeps the application context, so that an Activity passed in is not held. */
    public KevaBuilder setContext(Context context) {
        Context app = context != null ? context.getApplicationContext() : null;
        this.context = app != null ? app : context;
        return this;
    }

    Context getContext() {
        return context;
    }
}
