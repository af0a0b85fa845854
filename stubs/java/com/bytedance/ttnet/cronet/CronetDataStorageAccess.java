/*
 * Stand-in for TTNet's CronetDataStorageAccess (not served by any registry): publishes the store
 * region that the server tells (Set-Cookie store-country-code[-src], or
 * SsCronetHttpClient.notifyStoreRegionUpdated) to its observers as a HashMap with "store_region"
 * and "region_source".
 */
package com.bytedance.ttnet.cronet;

import java.util.HashMap;
import java.util.Observable;

public class CronetDataStorageAccess extends Observable {
    private static final CronetDataStorageAccess INSTANCE = new CronetDataStorageAccess();

    public static CronetDataStorageAccess inst() {
        return INSTANCE;
    }

    public void notifyStoreRegionUpdated(String storeRegion, String regionSource) {
        HashMap<String, String> map = new HashMap<>();
        map.put("store_region", storeRegion);
        map.put("region_source", regionSource);
        setChanged();
        notifyObservers(map);
    }
}
