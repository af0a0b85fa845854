/*
 * Stand-in for the base class of Lynx native modules (com.lynx.jsbridge.LynxModule, Lynx SDK, not
 * served by any registry). A module is created with the LynxContext of its page and keeps it in the
 * private field mContext, where the hybrid bridge capture reads it by reflection.
 */
package com.lynx.jsbridge;

import android.content.Context;

public abstract class LynxModule {
    private final Context mContext;

    public LynxModule(Context context) {
        this.mContext = context;
    }
}
