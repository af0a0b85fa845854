/*
 * Stand-in for TTNet's StoreRegionManager (not served by any registry): keeps whether the
 * domestic store-region mode is on, as the app sets it before TTNet starts.
 */
package com.bytedance.frameworks.baselib.network.http.storeregion;

public class StoreRegionManager {
    private static volatile boolean sUseDomesticStoreRegion;

    public static void useDomesticStoreRegion(boolean useDomestic) {
        sUseDomesticStoreRegion = useDomestic;
    }

    public static boolean isUseDomesticStoreRegion() {
        return sUseDomesticStoreRegion;
    }
}
