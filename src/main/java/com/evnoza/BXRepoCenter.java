/*
 * Initializes Keva storage: the context must be set on KevaBuilder before Keva.forceInit triggers
 * initialization.
 */
package com.evnoza;

import android.content.Context;

import com.bytedance.keva.Keva;
import com.bytedance.keva.KevaBuilder;

public class BXRepoCenter {
    public static void init(Context context)
    {
        KevaBuilder.getInstance().setContext(context);
        //触发Keva初始化
        Keva.forceInit();
    }
}
