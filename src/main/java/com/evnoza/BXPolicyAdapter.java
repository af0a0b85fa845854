/*
 * Reads device information through a Helios hook wrapper: the full sensor list, and a coarse
 * network class such as wifi, 2G to 5G or unknown. The context comes from ByteBenchContext. Both
 * private wrappers follow one pattern: preInvoke receives an API id, owner, method name, receiver,
 * arguments and ExtraInfo. If the hook intercepts, its value is returned and postInvoke reports
 * null with false; otherwise the real system method runs and its result is reported with true. The
 * public methods return null or "unknown" instead of failing when the context or a system service
 * is missing.
 */
package com.evnoza;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.evnoza.runtime.ByteBenchContext;
import com.evnoza.tools.BXUtils;
import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.helios.statichook.api.HeliosApiHook;
import com.bytedance.helios.statichook.api.Result;

import java.util.List;

public class BXPolicyAdapter {
    /**
     * Labels returned by getNetworkTypePolicy; NETWORK_CLASS_UNKNOWN is the default whenever the
     * type cannot be classified.
     */
    public static final String NETWORK_CLASS_2_G = "2G";
    public static final String NETWORK_CLASS_3_G = "3G";
    public static final String NETWORK_CLASS_4_G = "4G";
    public static final String NETWORK_CLASS_5_G = "5G";
    public static final String NETWORK_CLASS_UNKNOWN = "unknown";
    public static final String NETWORK_WIFI = "wifi";

    /**
     * Keys passed to Helios inside ExtraInfo; both hooks use the same value.
     */
    private static final String hook_get_network_type = "dzBzEgA/UcnUWFYzTlymXsLWlTw3JYq5Jg4LJIA=";
    private static final String hook_get_sensor_type = "dzBzEgA/UcnUWFYzTlymXsLWlTw3JYq5Jg4LJIA=";
    /**
     * Permission name kept Base64-encoded and checked through BXUtils.hasBase64Permission before
     * the telephony query.
     */
    private static final String REQUIRED_PERMISSION = "YW5kcm9pZC5wZXJtaXNzaW9uLlJFQURfUEhPTkVfU1RBVEU=";

    /**
     * Asks for every sensor (Sensor.TYPE_ALL) through the hooked query; returns null when there is
     * no context or SensorManager, and otherwise whatever list the hook or the system supplies.
     */
    public static List<Sensor> getSensorListPolicy() {
        Context context = ByteBenchContext.getInstance().getContext();
        if (context == null)
            return null;
        SensorManager sensorManager =
                (SensorManager)(context.getSystemService(context.SENSOR_SERVICE));
        if (sensorManager == null) return null;
        List<Sensor> deviceSensors = hookedGetSensorList(sensorManager, Sensor.TYPE_ALL, hook_get_sensor_type);
        return deviceSensors;
    }

    /**
     * Wi-Fi is checked first from the active network; otherwise the telephony network type is
     * mapped to a generation, but only when the permission is granted. Any exception, missing
     * context or service, missing permission or unmapped type leaves "unknown". For example, a
     * mobile connection reporting NETWORK_TYPE_LTE with the permission granted yields "4G".
     */
    public static String getNetworkTypePolicy() {
        String netType = NETWORK_CLASS_UNKNOWN;
        try {
            Context context = ByteBenchContext.getInstance().getContext();
            if (context == null)
                return netType;

            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connMgr == null) return netType;

            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

            // A null activeInfo, meaning no active network, falls through to the telephony path
            // rather than returning early.
            if (activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            } else {
                TelephonyManager manager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                if (manager == null) return netType;

                // Without the permission, getNetworkType is never called and the result stays
                // unknown.
                if (BXUtils.hasBase64Permission(context, REQUIRED_PERMISSION)) {
                    int networkType = hookedGetNetworkType(manager, hook_get_network_type);
                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netType = NETWORK_CLASS_2_G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            netType = NETWORK_CLASS_3_G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = NETWORK_CLASS_4_G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            netType = NETWORK_CLASS_5_G;
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        return netType;
    }

    private static List hookedGetSensorList(SensorManager sensorManager,
                                                  int type,
                                                  String helios_key) {
        HeliosApiHook heliosApiHook = new HeliosApiHook();
        Object[] params = new Object[]{type};
        // The descriptor "(I)Ljava/util/List;" matches getSensorList(int), the signature being
        // hooked.
        ExtraInfo extraInfo = new ExtraInfo(false, "(I)Ljava/util/List;", helios_key);
        Result result = heliosApiHook.preInvoke(
                100702,
                "android/hardware/SensorManager",
                "getSensorList",
                sensorManager,
                params,
                "java.util.List",
                extraInfo);
        // When intercepted, the real getSensorList is skipped; postInvoke still runs so the hook
        // sees the call finish, with a null result and a false flag.
        if (result.isIntercept()) {
            heliosApiHook.postInvoke(null,
                    100702,
                    "android/hardware/SensorManager",
                    "getSensorList",
                    sensorManager,
                    params,
                    extraInfo, false);
            return (List) result.getReturnValue();
        }
        // Not intercepted: call the system method and report its real result with the flag set to
        // true.
        List res = sensorManager.getSensorList(type);
        heliosApiHook.postInvoke(res,
                100702,
                "android/hardware/SensorManager",
                "getSensorList",
                sensorManager,
                params,
                extraInfo, true);
        return res;
    }

    /**
     * Same preInvoke/postInvoke pattern as hookedGetSensorList, for getNetworkType, with
     * descriptor "()I" and no arguments.
     */
    private static int hookedGetNetworkType(TelephonyManager telephonyManager,
                                            String helios_key) {
        HeliosApiHook heliosApiHook = new HeliosApiHook();
        Object[] params = new Object[]{};
        ExtraInfo extraInfo = new ExtraInfo(false, "()I", helios_key);
        Result result = heliosApiHook.preInvoke(
                102013,
                "android/telephony/TelephonyManager",
                "getNetworkType",
                telephonyManager,
                params,
                "int",
                extraInfo);
        if (result.isIntercept()) {
            heliosApiHook.postInvoke(null,
                    102013,
                    "android/telephony/TelephonyManager",
                    "getNetworkType",
                    telephonyManager,
                    params,
                    extraInfo, false);
            // The intercepted value is unboxed from Integer; any exception raised here is caught
            // in getNetworkTypePolicy, which then returns unknown.
            return (Integer) result.getReturnValue();
        }
        // Otherwise the real network type is read and reported to postInvoke as completed (true).
        int res = telephonyManager.getNetworkType();
        heliosApiHook.postInvoke(res,
                102013,
                "android/telephony/TelephonyManager",
                "getNetworkType",
                telephonyManager,
                params,
                extraInfo, true);
        return res;
    }
}
