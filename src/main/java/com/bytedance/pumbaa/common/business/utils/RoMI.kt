/*
 * Turns hook ids into API ids and derives an extra id that classifies a call by its arguments.
 * getApiId translates through idMap. getReflectionApiId first finds a reflected Method's id in
 * APIMap, which the init block fills from ApiHookConfig. getExtraId switches on the API id to
 * inspect specific parameters and returns 0 when nothing matches. The Settings and getAttribute
 * names are hashed with AbstractGenerator.generate before being compared with the constants at the
 * top.
 */
package com.bytedance.pumbaa.common.business.utils

import android.hardware.Sensor
import android.net.Uri
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback

import com.bytedance.helios.statichook.config.ApiHookConfig

import java.lang.reflect.Method

/**
 * Holds no mutable state except APIMap, which is written only while the object initializes.
 */
object RoMI {
    /**
     * Expected outputs of AbstractGenerator.generate for a matching name, not the names
     * themselves.
     */
    const val ANDROID_ID = "2661317078413547"
    const val GPS_ALTITUDE = "60381455696435532"
    const val GPS_ALTITUDE_REF = "-8956972571025042521"
    const val GPS_AREA_INFORMATION = "-2623567947484815243"

    /**
     * API ids selected by the when in getExtraId; each must equal what getApiId produces for the
     * hooked call.
     */
    const val API_ContentResolver_applyBatch = 2813
    const val API_TelephonyManager_registerTelephonyCallback = 4070
    const val API_TelephonyManager_listen = 2801
    const val API_SensorManager_registerListener = 2820
    const val API_MediaMetadataRetriever_extractMetadata = 800
    const val API_Settings_System_getString = 2784
    const val API_Settings_Secure_getString = 2785
    const val API_ContentResolver_query = 2809
    const val API_ExifInterface_getAttribute = 776
    const val API_ExifInterface_getAttributeDouble = 786
    const val API_ExifInterface_getAttributeInt = 791

    // hook id -> api id
    private val idMap = mapOf(
        400101 to 4387,
        400001 to 4388,
        400203 to 4097,
        400601 to 4384,
        101305 to 3096,
        103204 to 3093,
        103201 to 3095,
        101311 to 3087,
        103203 to 3092,
        300004 to 3090,
        100915 to 3091,
        400204 to 3088,
        100918 to 3089,
        103206 to 3084,
        102021 to 3082,
        103205 to 3083,
        400205 to 3086,
        400000 to 3080,
        100916 to 3078,
        103200 to 3079,
        400200 to 3076,
        300000 to 3072,
        103202 to 3074,
        103207 to 3075,
        400100 to 3073,
        300003 to 3069,
        400102 to 3068,
        102019 to 3070,
        103208 to 3066,
        100914 to 3065,
        400600 to 3064,
        400103 to 3063,
        103005 to 2990,
        10303 to 2989,
        10302 to 2988,
        100103 to 2987,
        100102 to 2986,
        110000 to 2985,
        100853 to 2984,
        100852 to 2983,
        100851 to 2982,
        100850 to 2981,
        100804 to 2980,
        100803 to 2979,
        100801 to 2978,
        100802 to 2977,
        100800 to 2976,
        100701 to 2975,
        100207 to 2974,
        100107 to 2973,
        101807 to 2957,
        101301 to 2930,
        101306 to 2924,
        100922 to 2921,
        101307 to 2915,
        103001 to 2913,
        103000 to 2904,
        103002 to 2884,
        102604 to 2830,
        102605 to 2831,
        102606 to 2832,
        100700 to 2820,
        102016 to 2821,
        102017 to 2822,
        102601 to 2818,
        102600 to 2819,
        100014 to 2815,
        240015 to 2813,
        103100 to 2816,
        102101 to 2807,
        102102 to 2808,
        240004 to 2809,
        100920 to 2802,
        100921 to 2803,
        102100 to 2806,
        100919 to 2799,
        100917 to 2800,
        101310 to 2792,
        101500 to 2793,
        101300 to 2786,
        101302 to 2787,
        101701 to 2783,
        102002 to 2782,
        102004 to 2785,
        102003 to 2784,
        100702 to 2779,
        100703 to 2781,
        100907 to 2770,
        100908 to 2771,
        101000 to 2774,
        101100 to 2775,
        100901 to 2764,
        100902 to 2765,
        100903 to 2766,
        100904 to 2767,
        100905 to 2768,
        100906 to 2769,
        100003 to 2761,
        100008 to 2762,
        101802 to 2757,
        100012 to 2763,
        101800 to 2753,
        101801 to 2756,
        101803 to 2752,
        101805 to 2755,
        101806 to 2751,
        101809 to 2754,
        100200 to 2748,
        101804 to 2750,
        101808 to 2749,
        100201 to 2747,
        100101 to 2746,
        100100 to 2745,
        101700 to 2696,
        101308 to 1284,
        102014 to 1140,
        102020 to 1105,
        101200 to 1054,
        100017 to 775,
        101309 to 682,
        101304 to 677,
        100403 to 579,
        100501 to 575,
        100400 to 550,
        100401 to 555,
        100503 to 560,
        100500 to 528,
        100502 to 523,
        102012 to 514,
        100911 to 495,
        100912 to 505,
        102009 to 468,
        102010 to 474,
        102011 to 463,
        102000 to 451,
        102008 to 447,
        102006 to 455,
        102007 to 439,
        102018 to 450,
        101602 to 430,
        102005 to 434,
        100004 to 378,
        102001 to 361,
        101001 to 328,
        101400 to 326,
        101900 to 336,
        102013 to 311,
        102301 to 333,
        102302 to 322,
        100910 to 286,
        101600 to 302,
        101601 to 306,
        102015 to 296,
        102500 to 288,
        102501 to 297,
        102502 to 307,
        100909 to 270,
        100206 to 219,
        100009 to 160,
        100010 to 164,
        100900 to 173,
        100005 to 146,
        100006 to 157,
        100011 to 150,
        100000 to 372,
        100001 to 115,
        100007 to 125,
        102300 to 109,
        100002 to 119,
        100015 to 98
    )

    /**
     * Maps each config's abstractOfApi string to its id. It is sized to the config count and
     * filled only by the init block.
     */
    private val APIMap = HashMap<String, Int>(ApiHookConfig.getApiConfigs().size)
    /**
     * Ids missing from idMap are returned unchanged, so getApiId(2809) is 2809.
     */
    fun getApiId(hookId: Int): Int {
        return idMap[hookId] ?: hookId
    }

    /**
     * Only a Method is looked up, keyed as declaring class name, a dot and method name, so class
     * a.B with method c gives a.B.c, and all overloads share one key. A hit is passed through
     * getApiId as a hook id; anything else gives null. RoMIExt uses this path when
     * ExtraInfo.isReflection is set.
     */
    fun getReflectionApiId(thisOrClass: Any?): Int? {
        if (thisOrClass is Method) {
            val id = thisOrClass.declaringClass.name + "." + thisOrClass.name
            val apiId = APIMap[id]
            if (apiId != null) {
                return getApiId(apiId)
            }
        }
        return null
    }

    /**
     * Returns 0 whenever no rule matches. Branches whose inner checks match nothing fall through
     * to the final return 0 rather than returning early.
     */
    fun getExtraId(apiId: Int, thisOrClass: Any?, parameters: Array<out Any?>?): Int {
        when (apiId) {
            API_ContentResolver_query -> {
                // query: classify by uri prefix
                parameters ?: return 0
                // A null or empty argument array gives 0 before any indexing, and only an
                // android.net.Uri first argument is classified; any other type gives 0.
                if (parameters.isEmpty()) {
                    return 0
                }
                val uri = parameters[0]
                if (uri !is Uri) {
                    return 0
                }
                val uriString = uri.toString()
                return when {
                    uriString.startsWith("content://call_log") -> 15
                    uriString.startsWith("content://sms") -> 16
                    uriString.startsWith("content://browser") -> 17
                    uriString.startsWith("content://media/external/audio") -> 18
                    uriString.startsWith("content://mms-sms") -> 21
                    uriString.startsWith("content://com.android.calendar") -> 23
                    uriString.startsWith("content://com.android.contacts") -> 24
                    uriString.startsWith("content://com.android.chrome.browser") -> 25
                    uriString.startsWith("content://media/external/images") -> 26
                    uriString.startsWith("content://media/internal/images") -> 27
                    uriString.startsWith("content://media/external/video") -> 51
                    else -> 0
                }
            }

            API_Settings_System_getString -> {
                // getString(, name = ANDROID_ID)
                parameters ?: return 0
                if (parameters.size < 2) {
                    return 0
                }
                // The second argument is the setting name, and fewer than two arguments or a
                // non-String name gives 0. System returns 19 and Secure returns 20 for the same
                // ANDROID_ID match, which keeps the two calls apart; any other hash falls out to
                // the final 0.
                val second = parameters[1]
                if (second !is String) {
                    return 0
                }
                if (AbstractGenerator.generate(second) == ANDROID_ID) {
                    return 19
                }
            }

            API_Settings_Secure_getString -> {
                // getString(, name = ANDROID_ID)
                parameters ?: return 0
                if (parameters.size < 2) {
                    return 0
                }
                val second = parameters[1]
                if (second !is String) {
                    return 0
                }
                if (AbstractGenerator.generate(second) == ANDROID_ID) {
                    return 20
                }
            }

            API_MediaMetadataRetriever_extractMetadata -> {
                // extractMetadata, keyCode = 23
                parameters ?: return 0
                if (parameters.isEmpty()) {
                    return 0
                }
                val value = parameters[0]
                if (value !is Int) {
                    return 0
                }
                // Only a boxed Int equal to 23 in the first argument yields 50; any other value
                // falls through to 0.
                if (value == 23) {
                    return 50
                }
            }

            API_SensorManager_registerListener -> {
                // registerListener: classify by sensor type
                parameters ?: return 0
                if (parameters.size < 2) {
                    return 0
                }
                val sensor = parameters[1]
                // Accepts either a Sensor, whose type is read, or a raw Int type; anything else
                // gives 0.
                val type = when (sensor) {
                    is Sensor -> sensor.type
                    is Int -> sensor
                    else -> return 0
                }
                // Types 1 to 42 map to 136 minus the type, so 4 gives 132 and 42 gives 94. -1
                // gives 141, and other types fall through to 0.
                when (type) {
                    -1 -> return 141
                    1 -> return 135
                    2 -> return 134
                    3 -> return 133
                    4 -> return 132
                    5 -> return 131
                    6 -> return 130
                    7 -> return 129
                    8 -> return 128
                    9 -> return 127
                    10 -> return 126
                    11 -> return 125
                    12 -> return 124
                    13 -> return 123
                    14 -> return 122
                    15 -> return 121
                    16 -> return 120
                    17 -> return 119
                    18 -> return 118
                    19 -> return 117
                    20 -> return 116
                    21 -> return 115
                    22 -> return 114
                    23 -> return 113
                    24 -> return 112
                    25 -> return 111
                    26 -> return 110
                    27 -> return 109
                    28 -> return 108
                    29 -> return 107
                    30 -> return 106
                    31 -> return 105
                    32 -> return 104
                    33 -> return 103
                    34 -> return 102
                    35 -> return 101
                    36 -> return 100
                    37 -> return 99
                    38 -> return 98
                    39 -> return 97
                    40 -> return 96
                    41 -> return 95
                    42 -> return 94
                }
            }

            API_TelephonyManager_listen -> {
                // listen, events = LISTEN_CELL_INFO | LISTEN_CELL_LOCATION
                parameters ?: return 0
                if (parameters.size < 2) {
                    return 0
                }
                val events = parameters[1]
                if (events !is Int) {
                    return 0
                }
                // LISTEN_CELL_INFO is tested first, so an events mask with both flags gives 142,
                // not 143.
                if ((events and PhoneStateListener.LISTEN_CELL_INFO) != 0) {
                    return 142
                }
                if ((events and PhoneStateListener.LISTEN_CELL_LOCATION) != 0) {
                    return 143
                }
            }

            API_TelephonyManager_registerTelephonyCallback -> {
                // registerTelephonyCallback, arguments[1]
                parameters ?: return 0
                if (parameters.size < 2) {
                    return 0
                }
                // TelephonyCallback exists only from API 31, so the instance checks below run only
                // where those types can be loaded.
                if (Build.VERSION.SDK_INT < 31) {
                    return 0
                }
                val listener = parameters[1]
                // A listener that implements several of these interfaces gets the first match in
                // this order; implementing both CellInfoListener and CellLocationListener gives
                // 144.
                when (listener) {
                    is TelephonyCallback.CellInfoListener -> return 144
                    is TelephonyCallback.RegistrationFailedListener -> return 145
                    is TelephonyCallback.BarringInfoListener -> return 146
                    is TelephonyCallback.CellLocationListener -> return 147
                }
            }

            API_ExifInterface_getAttribute -> {
                // getAttribute, tag = GPS altitude / area information
                parameters ?: return 0
                if (parameters.isEmpty()) {
                    return 0
                }
                val value = parameters[0]
                if (value !is String) {
                    return 0
                }
                // Only the first argument is hashed and checked. A tag that matches none of the
                // three constants falls through to 0.
                when (AbstractGenerator.generate(value)) {
                    GPS_ALTITUDE -> return 150
                    GPS_ALTITUDE_REF -> return 148
                    GPS_AREA_INFORMATION -> return 149
                }
            }

            API_ExifInterface_getAttributeDouble -> {
                // getAttributeDouble, tag = GPS altitude / area information
                parameters ?: return 0
                if (parameters.isEmpty()) {
                    return 0
                }
                val value = parameters[0]
                if (value !is String) {
                    return 0
                }
                when (value) {
                    GPS_ALTITUDE -> return 153
                    GPS_ALTITUDE_REF -> return 152
                    GPS_AREA_INFORMATION -> return 151
                }
            }

            API_ExifInterface_getAttributeInt -> {
                // getAttributeInt, tag = GPS altitude / area information
                parameters ?: return 0
                if (parameters.isEmpty()) {
                    return 0
                }
                val value = parameters[0]
                if (value !is String) {
                    return 0
                }
                when (value) {
                    GPS_ALTITUDE -> return 156
                    GPS_ALTITUDE_REF -> return 154
                    GPS_AREA_INFORMATION -> return 155
                }
            }
        }
        return 0
    }

    /**
     * Kotlin runs property initializers and init blocks in source order. This block sits after
     * APIMap, so the map exists when the block runs; moved above that declaration, the block would
     * use an uninitialized APIMap.
     */
    init {
        // A later config with the same abstractOfApi overwrites the earlier id.
        ApiHookConfig.getApiConfigs().forEach { (_, hookDef) ->
            val id: Int = hookDef.id
            val method: String = hookDef.abstractOfApi
            APIMap[method] = id
        }
    }
}
