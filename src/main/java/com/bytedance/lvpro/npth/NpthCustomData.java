package com.bytedance.lvpro.npth;

import android.util.Log;

import com.bytedance.crash.AttachUserData;
import com.bytedance.crash.CrashType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * NpthCustomData - NPTH 崩溃监控自定义数据提供器
 *
 * 这个类为 NPTH 崩溃监控组件提供自定义数据，
 * 附加到崩溃日志中，帮助更好地定位问题。
 *
 * 实现原理：
 * - 维护一个静态的 ConcurrentHashMap 存储自定义数据
 * - 实现 AttachUserData 接口，提供 getUserData 方法
 */
public class NpthCustomData implements AttachUserData {

    // 日志标签
    private static final String TAG = "NpthManager";

    // 静态存储自定义数据
    private static final Map<String, String> sCustomData = new ConcurrentHashMap<>();

    /**
     * 设置自定义数据
     *
     * 此方法供外部调用，用于设置需要附加到崩溃日志的自定义数据。
     *
     * @param key   数据键
     * @param value 数据值
     *              如果 key 不为 null 且 value 为 null，表示移除该键的数据
     *              如果 key 为 null，不做任何处理
     */
    public static void SetUserData(String key, String value) {
        // ConcurrentHashMap rejects null keys and values, hence these checks. A null value removes
        // the key instead of storing it.
        if (key != null && value != null) {
            // 同时设置键值对
            sCustomData.put(key, value);
        } else if (key != null) {
            // 只移除数据
            sCustomData.remove(key);
        }
    }

    /**
     * 获取用户自定义数据
     *
     * 这是 AttachUserData 接口的实现，
     * NPTH 在发送崩溃日志时会调用此方法获取自定义数据。
     *
     * @param crashType 崩溃类型
     * @return 包含自定义数据的 Map，如果没有数据则返回 null
     */
    @Override
    public Map<String, String> getUserData(CrashType crashType) {
        // The isEmpty check and the copy below are separate steps. A removal in between can make
        // this return an empty map instead of null. The copy is a snapshot that later SetUserData
        // calls do not change.
        if (sCustomData.isEmpty()) {
            return null;
        }

        // 记录日志
        Log.d(TAG, "getUserData: " + sCustomData.toString());

        // 返回数据的副本，防止外部修改
        return new HashMap<>(sCustomData);
    }
}
