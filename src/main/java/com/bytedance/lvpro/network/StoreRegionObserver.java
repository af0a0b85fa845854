/*
 * Logs store-region changes as an Observer that InitTTNetHelper.initTTNet registers with
 * CronetDataStorageAccess. Each update records the new region code and its source, and changes
 * nothing else.
 */
package com.bytedance.lvpro.network;

import com.bytedance.lvpro.applog.ByteInfoLogger;
import com.bytedance.lvpro.jni_bridge.NativeProxy;
import com.bytedance.ttnet.cronet.CronetDataStorageAccess;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Store Region 观察者类
 *
 * 这个类实现了 Java 的 Observer 接口，用于监听存储地区信息的变化。
 * 当地区信息更新时，输出地区编码和地区来源日志。
 */
public class StoreRegionObserver implements Observer {

    private static final String TAG = "StoreRegionObserver";

    // Native 接口代理，用于调用 C++ 层功能
    private final static INativeInterfaceProvider sNativeInterface =
            NativeProxy.create(INativeInterfaceProvider.class);

    /**
     * 被观察对象变化时的回调
     *
     * 当 CronetDataStorageAccess 中的地区信息变化时调用。
     *
     * @param o   被观察的对象
     * @param arg 传递的参数
     */
    @Override
    public void update(Observable o, Object arg) {
        // Logged before the type check, so every notification is recorded, whichever Observable
        // sends it.
        ByteInfoLogger.d(TAG, "StoreRegion update received");
        // Only notifications from CronetDataStorageAccess are read, and for them arg is treated as
        // a map of string keys to string values.
        if (o instanceof CronetDataStorageAccess) {
            // 获取更新后的地区信息
            @SuppressWarnings("unchecked")
            HashMap<String, String> storeRegionMap = (HashMap<String, String>) arg;
            // 提取地区编码
            final String userRegion = storeRegionMap.get("store_region");
            // 提取地区来源
            final String regionSource = storeRegionMap.get("region_source");
            // A key missing from the map gives null, which the string concatenation prints as
            // "null".
            ByteInfoLogger.d(TAG, "userRegion: " + userRegion);
            ByteInfoLogger.d(TAG, "regionSource: " + regionSource);
        }
    }
}
