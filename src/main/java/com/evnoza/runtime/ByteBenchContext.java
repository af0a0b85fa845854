package com.evnoza.runtime;

import android.content.Context;

/**
 * Holds the application context for the benchmark helpers (BXPolicyAdapter); null until the start
 * sets it.
 */
public class ByteBenchContext {
    private static final ByteBenchContext INSTANCE = new ByteBenchContext();

    private volatile Context mContext;

    private ByteBenchContext() {
    }

    public static ByteBenchContext getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }
}
