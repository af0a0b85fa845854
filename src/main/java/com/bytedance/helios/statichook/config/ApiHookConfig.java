/*
 * Builds, once when the class is loaded, a static table that maps integer API ids to ApiHookDef
 * entries, each pointing at one or more ActionInvoker handlers. The static block first fills the
 * invoker registry, keyed by numeric strings, and then fills the id table; its last step swaps
 * each entry's key strings for the registry's handler objects. getInvokersById is the runtime
 * lookup: a known id yields that entry's handler array and an unknown id yields one shared empty
 * array. The two maps are static, are written only by the initializer, and are handed out directly
 * without copying.
 */
package com.bytedance.helios.statichook.config;

import android.util.Log;

import com.bytedance.helios.apicache.CacheActionInvoker;
import com.bytedance.helios.network.NetworkInvoker;
import com.bytedance.helios.statichook.api.ActionInvoker;
import com.bytedance.pumbaa.app2app.App2AppStaticHookHandler;
import com.bytedance.pumbaa.hybrid.impl.proxy.HybridActionInvoker;
import com.bytedance.pumbaa.inventory.ApiCallingActionInvoker;
import com.bytedance.pumbaa.inventory.ApiCallingActionNewArchInvoker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used as a dictionary maintains.
 * Dictionary layout:
 *     |---- key: API ID, an integer value
 *     |---- value: {API ID, API name hash code,
 *                   API related resource id(may be empty),
 *                   API related resource name(maybe empty),
 *                   permissions(maybe empty),
 *                   permission type(anyOf/allOf, maybe empty),
 *                   data types,
 *                   monitor class hash code,
 *                   invoke type (before or/and around)}
 * In runtime, TikTok will monitor these sensitive API usage according to this dictionary
 * to make sure there is no misuse. For example *getDeviceId/getSSID...etc* is not allowed in TikTok.
 * And the ActionInvokers are used to intercept the usage of these API
 */

public class ApiHookConfig {
    /**
     * Starts as an immutable empty map so that a lookup never meets null even if initialization
     * fails; initInvokers replaces it with a filled HashMap.
     */
    private static Map<String, ActionInvoker> invokers = Collections.emptyMap();
    /**
     * Also starts empty, so getInvokersById returns EMPTY_INVOKERS for any id until initApiConfig
     * swaps in the filled HashMap.
     */
    private static Map<Integer, ApiHookDef> apiConfigs = Collections.emptyMap();
    /**
     * One zero-length array is shared by all misses, so callers can loop over the result without a
     * null check and no array is allocated per miss.
     */
    private static final ActionInvoker[] EMPTY_INVOKERS = new ActionInvoker[0];
    // Runs after the field initializers above so the filled maps are not reset
    static {
        // initInvokers must run first because the last loop of initApiConfig reads the invokers
        // map. In the reverse order every lookup there would hit the empty map, and each slot of
        // each entry would be set to null.
        try {
            initInvokers();
            initApiConfig();
        } catch (Throwable e) {
            // Catching Throwable lets the class finish loading even if a constructor or put fails.
            // The maps are left as far as they got: if initInvokers throws, apiConfigs stays empty
            // and getInvokersById returns EMPTY_INVOKERS for every id.
            e.printStackTrace();
        }
    }
    /**
     * Looks the id up in apiConfigs and returns the handler array built for that entry in
     * initApiConfig. For example, 2945 yields the handlers registered under "3697011946571727684"
     * and "-3281556376185364358", in that order. An id that is not in the table, such as 1, yields
     * EMPTY_INVOKERS; so does null, because HashMap.get(null) finds no entry here.
     */
    public static ActionInvoker[] getInvokersById(Integer id) {
        ApiHookDef apiHookDef = apiConfigs.get(id);
        if (apiHookDef != null) {
            return apiHookDef.getActionInvokers();
        }
        return EMPTY_INVOKERS;
    }
    /**
     * Returns the map object itself, not a copy, so any change a caller makes is seen by later
     * getInvokersById calls.
     */
    public static Map<Integer, ApiHookDef> getApiConfigs() {
        return apiConfigs;
    }
    /**
     * Although declared after the static block, this is assigned during class loading before any
     * constructor runs, and only the constructor reads it.
     */
    private static String desc = "This class is used as a dictionary maintains.\n"
            + "Dictionary layout:\n"
            + "    |---- key: API ID, an integer value\n"
            + "    |---- value: {API ID, API name hash code,"
            + "                   API related resource id(may be empty),"
            + "                  API related resource name(maybe empty),"
            + "                  permissions(maybe empty),"
            + "                  permission type(anyOf/allOf, maybe empty),"
            + "                  data types,"
            + "                  monitor class hash code,"
            + "                  invoke type (before or/and around)}\n"
            + "In runtime, TikTok will monitor these sensitive API usage according to this dictionary"
            + " to make sure there is no misuse. For example *getDeviceId/getSSID...etc* is not allowed in TikTok."
            + " And the ActionInvokers are used to intercept the usage of these API";

    /**
     * Creating an instance has no effect on the static tables; it only writes desc to the debug
     * log under the tag "Description".
     */
    public ApiHookConfig() {
        Log.d("Description", desc);
    }

    /**
     * Each put passes, in order: the id (repeated from the key), the hooked API's name, a resource
     * id and a resource name, a permissions array, a permission-type byte, data-type labels, the
     * handler keys and the invoke type. In all 93 entries the permissions array is empty and the
     * byte is 0.
     */
    private static void initApiConfig() {
        // An initial capacity of 93 rounds up to a table of 128 with a resize threshold of 96, so
        // the 93 puts below never trigger a rehash. Adding more than three entries crosses that
        // threshold; it only costs one resize.
        apiConfigs = new HashMap<>(93);
        // Most entries list only the key registered for ApiCallingActionInvoker, use "around" as
        // the invoke type, and leave both resource fields and the data-type labels empty.
        apiConfigs.put(100918, new ApiHookDef(100918, "android.telephony.TelephonyManager.getSimOperatorName", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(100701, new ApiHookDef(100701, "android.hardware.SensorManager.unregisterListener", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(101807, new ApiHookDef(101807, "android.content.ClipboardManager.setPrimaryClip", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(100922, new ApiHookDef(100922, "android.telephony.TelephonyManager.getSimCountryIso", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(2920, new ApiHookDef(2920, "android.media.projection.MediaProjection.createVirtualDisplay", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        // A handler-key array may hold more than one key; the resolution loop keeps their order,
        // so this id gets the ApiCallingActionInvoker instance first and the CacheActionInvoker
        // instance second.
        apiConfigs.put(103000, new ApiHookDef(103000, "com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684", "1341532595983268394"}, "around"));

        apiConfigs.put(2885, new ApiHookDef(2885, "java.util.Locale.getCountry", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        // The permission-request hooks pair the ApiCallingActionInvoker key with the
        // ApiCallingActionNewArchInvoker key, which gives two handlers per call. The same pairing
        // appears on the ActivityCompat and ContentResolver.query entries.
        apiConfigs.put(2945, new ApiHookDef(2945, "androidx.fragment.app.Fragment.requestPermissions", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684", "-3281556376185364358"}, "around"));

        apiConfigs.put(2881, new ApiHookDef(2881, "androidx.core.app.ActivityCompat.requestPermissions", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684", "-3281556376185364358"}, "around"));

        apiConfigs.put(2824, new ApiHookDef(2824, "android.view.PixelCopy.request", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(2826, new ApiHookDef(2826, "android.view.View.getDrawingCache", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(2827, new ApiHookDef(2827, "android.view.View.draw", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(100700, new ApiHookDef(100700, "android.hardware.SensorManager.registerListener", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(240015, new ApiHookDef(240015, "android.content.ContentResolver.applyBatch", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(102101, new ApiHookDef(102101, "android.media.projection.MediaProjectionManager.getMediaProjection", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        // Keys are plain ints, so a repeated id in a later put would silently replace the earlier
        // entry; the ids in this table are all distinct, which is why there are exactly 93
        // entries.
        apiConfigs.put(240004, new ApiHookDef(240004, "android.content.ContentResolver.query", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684", "-3281556376185364358"}, "around"));

        apiConfigs.put(100920, new ApiHookDef(100920, "android.telephony.TelephonyManager.getNetworkOperatorName", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(100921, new ApiHookDef(100921, "android.telephony.TelephonyManager.getNetworkCountryIso", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(102100, new ApiHookDef(102100, "android.media.projection.MediaProjectionManager.createScreenCaptureIntent", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(100919, new ApiHookDef(100919, "android.telephony.TelephonyManager.getNetworkOperator", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(100917, new ApiHookDef(100917, "android.telephony.TelephonyManager.getSimOperator", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(2777, new ApiHookDef(2777, "java.net.Inet4Address.getHostAddress", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(2778, new ApiHookDef(2778, "java.net.Inet6Address.getHostAddress", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(101802, new ApiHookDef(101802, "android.content.ClipboardManager.removePrimaryClipChangedListener", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(2758, new ApiHookDef(2758, "android.text.ClipboardManager.setText", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(2759, new ApiHookDef(2759, "android.text.ClipboardManager.getText", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(101800, new ApiHookDef(101800, "android.content.ClipboardManager.clearPrimaryClip", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(101801, new ApiHookDef(101801, "android.content.ClipboardManager.addPrimaryClipChangedListener", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(101803, new ApiHookDef(101803, "android.content.ClipboardManager.getPrimaryClip", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(101805, new ApiHookDef(101805, "android.content.ClipboardManager.hasPrimaryClip", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(101806, new ApiHookDef(101806, "android.content.ClipboardManager.hasText", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(101809, new ApiHookDef(101809, "android.content.ClipboardManager.getPrimaryClipDescription", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(101804, new ApiHookDef(101804, "android.content.ClipboardManager.getText", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(101808, new ApiHookDef(101808, "android.content.ClipboardManager.setText", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(100201, new ApiHookDef(100201, "android.hardware.camera2.CameraDevice.close", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(100101, new ApiHookDef(100101, "android.hardware.Camera.release", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(100000, new ApiHookDef(100000, "android.location.LocationManager.getLastKnownLocation", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(100004, new ApiHookDef(100004, "android.location.LocationManager.getCurrentLocation", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(100100, new ApiHookDef(100100, "android.hardware.Camera.open", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(100001, new ApiHookDef(100001, "android.location.LocationManager.requestLocationUpdates", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(100002, new ApiHookDef(100002, "android.location.LocationManager.requestSingleUpdate", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(2738, new ApiHookDef(2738, "android.telephony.SubscriptionInfo.getMnc", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(2736, new ApiHookDef(2736, "android.telephony.SubscriptionInfo.getMcc", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(800, new ApiHookDef(800, "android.media.MediaMetadataRetriever.extractMetadata", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        // This entry and the next are the first ones with non-empty data-type labels, here
        // "device_info". They combine the ApiCallingActionInvoker and CacheActionInvoker keys.
        apiConfigs.put(102004, new ApiHookDef(102004, "android.provider.Settings$Secure.getString", "",
    "", new String[]{}, (byte) 0, new String[]{"device_info"},
    new String[]{"3697011946571727684", "1341532595983268394"}, "around"));

        apiConfigs.put(102003, new ApiHookDef(102003, "android.provider.Settings$System.getString", "",
    "", new String[]{}, (byte) 0, new String[]{"device_info"},
    new String[]{"3697011946571727684", "1341532595983268394"}, "around"));

        apiConfigs.put(771, new ApiHookDef(771, "android.media.ExifInterface.getLatLong", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(100403, new ApiHookDef(100403, "android.media.AudioRecord.release", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(100501, new ApiHookDef(100501, "android.media.MediaRecorder.release", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(100400, new ApiHookDef(100400, "android.media.AudioRecord.startRecording", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(100401, new ApiHookDef(100401, "android.media.AudioRecord.stop", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(100503, new ApiHookDef(100503, "android.media.MediaRecorder.stop", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        apiConfigs.put(100502, new ApiHookDef(100502, "android.media.MediaRecorder.start", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        // Data-type labels may hold several values; this entry carries both "wifi" and "location"
        // alongside the same two handler keys.
        apiConfigs.put(102301, new ApiHookDef(102301, "android.net.wifi.WifiManager.getConnectionInfo", "",
    "", new String[]{}, (byte) 0, new String[]{"wifi", "location"},
    new String[]{"3697011946571727684", "1341532595983268394"}, "around"));

        apiConfigs.put(100206, new ApiHookDef(100206, "android.hardware.camera2.CameraManager.openCamera", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"3697011946571727684"}, "around"));

        // This entry and the Activity.requestPermissions entry below list only the
        // ApiCallingActionNewArchInvoker key, unlike the androidx permission entries above, which
        // also include the ApiCallingActionInvoker key.
        apiConfigs.put(102601, new ApiHookDef(102601, "android.app.Fragment.requestPermissions", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"-3281556376185364358"}, "around"));

        apiConfigs.put(102600, new ApiHookDef(102600, "android.app.Activity.requestPermissions", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"-3281556376185364358"}, "around"));

        // The activity-launch entries from here to the android.app.Fragment.startActivityForResult
        // entry all list the App2AppStaticHookHandler key and then the HybridActionInvoker key,
        // with "around" as the invoke type.
        apiConfigs.put(11098, new ApiHookDef(11098, "android.app.Activity.startActivity", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"-6267612998153757685", "-7429938309886356696"}, "around"));

        apiConfigs.put(11097, new ApiHookDef(11097, "android.app.Activity.startActivityIfNeeded", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"-6267612998153757685", "-7429938309886356696"}, "around"));

        apiConfigs.put(11094, new ApiHookDef(11094, "android.app.Activity.startActivityForResult", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"-6267612998153757685", "-7429938309886356696"}, "around"));

        apiConfigs.put(11093, new ApiHookDef(11093, "android.app.Activity.startActivities", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"-6267612998153757685", "-7429938309886356696"}, "around"));

        apiConfigs.put(11092, new ApiHookDef(11092, "android.app.Activity.startActivityFromChild", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"-6267612998153757685", "-7429938309886356696"}, "around"));

        apiConfigs.put(11091, new ApiHookDef(11091, "android.app.Activity.startActivityFromFragment", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"-6267612998153757685", "-7429938309886356696"}, "around"));

        apiConfigs.put(11090, new ApiHookDef(11090, "android.content.Context.startActivity", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"-6267612998153757685", "-7429938309886356696"}, "around"));

        apiConfigs.put(11089, new ApiHookDef(11089, "android.content.Context.startActivities", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"-6267612998153757685", "-7429938309886356696"}, "around"));

        apiConfigs.put(11088, new ApiHookDef(11088, "androidx.fragment.app.Fragment.startActivity", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"-6267612998153757685", "-7429938309886356696"}, "around"));

        apiConfigs.put(11087, new ApiHookDef(11087, "androidx.fragment.app.Fragment.startActivityForResult", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"-6267612998153757685", "-7429938309886356696"}, "around"));

        apiConfigs.put(11086, new ApiHookDef(11086, "android.app.Fragment.startActivity", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"-6267612998153757685", "-7429938309886356696"}, "around"));

        apiConfigs.put(11085, new ApiHookDef(11085, "android.app.Fragment.startActivityForResult", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"-6267612998153757685", "-7429938309886356696"}, "around"));

        // The three network entries are the only ones routed to NetworkInvoker. They also set both
        // resource fields, a short id such as "uc" and a display name such as "UrlConnection", and
        // use "before" instead of "around".
        apiConfigs.put(400000, new ApiHookDef(400000, "java.net.URL.openConnection", "uc",
    "UrlConnection", new String[]{}, (byte) 0, new String[]{"url_connection"},
    new String[]{"6399108190750172076"}, "before"));

        apiConfigs.put(400100, new ApiHookDef(400100, "okhttp3.OkHttpClient$Builder.build", "oh",
    "OkHttp", new String[]{}, (byte) 0, new String[]{"ok_http"},
    new String[]{"6399108190750172076"}, "before"));

        apiConfigs.put(400200, new ApiHookDef(400200, "com.bytedance.retrofit2.Retrofit$Builder.build", "ttn",
    "TTNet", new String[]{}, (byte) 0, new String[]{"tt_net"},
    new String[]{"6399108190750172076"}, "before"));

        // The device-identifier and telephony entries from here to the
        // SensorManager.getDefaultSensor entry list only the CacheActionInvoker key and differ
        // just in their data-type labels.
        apiConfigs.put(101200, new ApiHookDef(101200, "android.os.Build.getSerial", "",
    "", new String[]{}, (byte) 0, new String[]{"device_info"},
    new String[]{"1341532595983268394"}, "around"));

        apiConfigs.put(101600, new ApiHookDef(101600, "android.telephony.TelephonyManager.getDeviceId", "",
    "", new String[]{}, (byte) 0, new String[]{"network", "device_info"},
    new String[]{"1341532595983268394"}, "around"));

        apiConfigs.put(101601, new ApiHookDef(101601, "android.telephony.TelephonyManager.getImei", "",
    "", new String[]{}, (byte) 0, new String[]{"network", "device_info"},
    new String[]{"1341532595983268394"}, "around"));

        apiConfigs.put(101602, new ApiHookDef(101602, "android.telephony.TelephonyManager.getMeid", "",
    "", new String[]{}, (byte) 0, new String[]{"network", "device_info"},
    new String[]{"1341532595983268394"}, "around"));

        apiConfigs.put(101701, new ApiHookDef(101701, "java.net.NetworkInterface.getHardwareAddress", "",
    "", new String[]{}, (byte) 0, new String[]{"device_info"},
    new String[]{"1341532595983268394"}, "around"));

        apiConfigs.put(101900, new ApiHookDef(101900, "android.telephony.TelephonyManager.getSubscriberId", "",
    "", new String[]{}, (byte) 0, new String[]{"network", "device_info"},
    new String[]{"1341532595983268394"}, "around"));

        apiConfigs.put(102000, new ApiHookDef(102000, "android.telephony.TelephonyManager.getLine1Number", "",
    "", new String[]{}, (byte) 0, new String[]{"network", "device_info"},
    new String[]{"1341532595983268394"}, "around"));

        apiConfigs.put(102001, new ApiHookDef(102001, "android.telephony.TelephonyManager.getVoiceMailNumber", "",
    "", new String[]{}, (byte) 0, new String[]{"network", "device_info"},
    new String[]{"1341532595983268394"}, "around"));

        // The name given here is a field rather than a method; the table stores it the same way,
        // since the name is just a string argument.
        apiConfigs.put(102002, new ApiHookDef(102002, "android.os.Build.SERIAL", "",
    "", new String[]{}, (byte) 0, new String[]{"device_info"},
    new String[]{"1341532595983268394"}, "around"));

        apiConfigs.put(102012, new ApiHookDef(102012, "android.telecom.TelecomManager.getLine1Number", "",
    "", new String[]{}, (byte) 0, new String[]{"network", "device_info"},
    new String[]{"1341532595983268394"}, "around"));

        apiConfigs.put(101400, new ApiHookDef(101400, "android.telephony.TelephonyManager.getSimSerialNumber", "",
    "", new String[]{}, (byte) 0, new String[]{"network", "device_info"},
    new String[]{"1341532595983268394"}, "around"));

        apiConfigs.put(101500, new ApiHookDef(101500, "android.telephony.SubscriptionInfo.getIccId", "",
    "", new String[]{}, (byte) 0, new String[]{"network", "device_info"},
    new String[]{"1341532595983268394"}, "around"));

        apiConfigs.put(103005, new ApiHookDef(103005, "androidx.ads.identifier.provider.IAdvertisingIdService.getId", "",
    "", new String[]{}, (byte) 0, new String[]{},
    new String[]{"1341532595983268394"}, "around"));

        apiConfigs.put(102013, new ApiHookDef(102013, "android.telephony.TelephonyManager.getNetworkType", "",
    "", new String[]{}, (byte) 0, new String[]{"network"},
    new String[]{"1341532595983268394"}, "around"));

        apiConfigs.put(100702, new ApiHookDef(100702, "android.hardware.SensorManager.getSensorList", "",
    "", new String[]{}, (byte) 0, new String[]{"motion"},
    new String[]{"1341532595983268394"}, "around"));

        apiConfigs.put(100703, new ApiHookDef(100703, "android.hardware.SensorManager.getDefaultSensor", "",
    "", new String[]{}, (byte) 0, new String[]{"motion"},
    new String[]{"1341532595983268394"}, "around"));

        // The five hybrid entries share resource id "hb", resource name "Hybrid" and only the
        // HybridActionInvoker key. Their invoke type is not uniform: this one is "before".
        apiConfigs.put(300000, new ApiHookDef(300000, "android.app.Dialog.show", "hb",
    "Hybrid", new String[]{}, (byte) 0, new String[]{},
    new String[]{"-7429938309886356696"}, "before"));

        // This entry and the next use "." as the API name while keeping the hybrid resource fields
        // and "around" as the invoke type.
        apiConfigs.put(300001, new ApiHookDef(300001, ".", "hb",
    "Hybrid", new String[]{}, (byte) 0, new String[]{},
    new String[]{"-7429938309886356696"}, "around"));

        apiConfigs.put(300002, new ApiHookDef(300002, ".", "hb",
    "Hybrid", new String[]{}, (byte) 0, new String[]{},
    new String[]{"-7429938309886356696"}, "around"));

        // Like Dialog.show, this callback entry and the page-start entry after it use "before"
        // within the hybrid group.
        apiConfigs.put(300003, new ApiHookDef(300003, "com.lynx.jsbridge.CallbackImpl.invoke", "hb",
    "Hybrid", new String[]{}, (byte) 0, new String[]{},
    new String[]{"-7429938309886356696"}, "before"));

        apiConfigs.put(300004, new ApiHookDef(300004, "com.lynx.tasm.LynxTemplateRender.dispatchOnPageStart", "hb",
    "Hybrid", new String[]{}, (byte) 0, new String[]{},
    new String[]{"-7429938309886356696"}, "before"));

        // Runs after every put, so it visits all 93 entries exactly once. It turns each entry's
        // key strings into handler objects taken from the invokers map filled earlier.
        for (ApiHookDef value : apiConfigs.values()) {
            String[] names = value.getActionInvokerNames();
            // The handler array has the same length and order as the key array, so an entry with
            // two keys gets a two-slot array.
            ActionInvoker[] element = new ActionInvoker[names.length];
            for (int i = 0; i < names.length; i++) {
                // A key that initInvokers never registered makes get return null, leaving a null
                // slot in the array. Every key used in the table above matches one of the six
                // registered keys.
                element[i] = invokers.get(names[i]);
            }
            // From here on getInvokersById hands out this very array. Entries that name the same
            // key share a single handler instance, because invokers holds one object per key.
            value.setActionInvokers(element);
            // The key strings are dropped once resolved, leaving the handler array as the entry's
            // only link to its handlers. This step depends on running once, right after the puts,
            // while the names are still set.
            value.setActionInvokerNames(null);
        }
    }

    /**
     * Creates one instance of each handler class, keyed by the string that the entries in
     * initApiConfig use to refer to it.
     */
    private static void initInvokers() {
        // A capacity of 6 rounds up to a table of 8 with a resize threshold of 6. The six puts
        // reach the threshold without exceeding it, so no rehash happens.
        invokers = new HashMap<>(6);
        // Each handler is constructed here inside the static block, so a throwing constructor ends
        // initInvokers early. The catch in the static block then means initApiConfig never runs,
        // and apiConfigs stays empty.
        invokers.put("3697011946571727684", new ApiCallingActionInvoker());
        invokers.put("-3281556376185364358", new ApiCallingActionNewArchInvoker());
        invokers.put("-6267612998153757685", new App2AppStaticHookHandler());
        invokers.put("6399108190750172076", new NetworkInvoker());
        invokers.put("1341532595983268394", new CacheActionInvoker());
        invokers.put("-7429938309886356696", new HybridActionInvoker());
    }
}
