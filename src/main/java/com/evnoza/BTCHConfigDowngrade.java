/*
 * Provides no ByteBench configuration: getByteBenchConfig logs the call and always returns null.
 */
package com.evnoza;

import android.util.Log;

public class BTCHConfigDowngrade implements IBTCHConfiguration {
    private static final String TAG = "BTCHConfigDowngrade";

    @Override
    public ByteBenchConfiguration getByteBenchConfig() {
        Log.d(TAG, "getByteBenchConfig: null");
        return null;
    }
}
