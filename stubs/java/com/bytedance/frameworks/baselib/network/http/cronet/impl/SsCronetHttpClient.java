/*
 * Stand-in for TTNet's SsCronetHttpClient (not served by any registry). notifyStoreRegionUpdated
 * is how the host tells TTNet what a response (sent outside TTNet) said about the store region
 * and the TNC config: the region goes to CronetDataStorageAccess's observers, the TNC data (a
 * {"data": ...} JSON text) to TNCManager as the new config.
 */
package com.bytedance.frameworks.baselib.network.http.cronet.impl;

import com.bytedance.ttnet.cronet.CronetDataStorageAccess;
import com.bytedance.ttnet.tnc.TNCManager;

public class SsCronetHttpClient {
    public static void notifyStoreRegionUpdated(String url, String storeRegion, String storeRegionSrc, String storeIdc,
            String tncAttr, String tncEtag, String tncConfig, String tncData, String reserved, String storeSecUid,
            String logId) {
        if (storeRegion != null && !storeRegion.isEmpty()) {
            CronetDataStorageAccess.inst().notifyStoreRegionUpdated(storeRegion, storeRegionSrc);
        }
        if (tncData != null && !tncData.isEmpty()) {
            TNCManager.getInstance().onConfigReceived(tncData, tncEtag);
        }
    }
}
