/*
 * Wraps Android carrier and country reads from TelephonyManager and SubscriptionInfo in a
 * permission check, an interception hook and an optional in-memory cache. Each public ...ByPnS
 * extension opens a session. It then either hands cacheFirst a cache, a key and a loader, or calls
 * the checked getter directly and turns a BPEAException into 0 or an empty string. A checked
 * getter builds a CertContext and gives BaseAuthEntry.checkAndCall a lambda that runs the matching
 * ...WithHook function, which asks the hook for an override before touching the platform getter. A
 * broadcast receiver, plus a PhoneStateListener living on its own handler thread, empty both
 * LruCaches when service, SIM, connectivity or mobile-data state changes, once
 * registerCarrierChangeListener has run.
 */
package com.bytedance.bpea.tt.entry.api.device.info

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.SubscriptionInfo
import android.telephony.TelephonyManager
import android.util.Log
import android.util.LruCache
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.basics.CertContext
import com.bytedance.bpea.basics.EntryCategory
import com.bytedance.bpea.basics.addMethodParams
import com.bytedance.bpea.entry.common.BaseAuthEntry
import com.bytedance.bpea.tt.entry.api.device.info.cert.CountryCarrierDFID
import com.bytedance.bpea.transmit.BPEATraceContextManager
import com.bytedance.bpea.transmit.delegate.BPEAHandlerThread
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.helios.statichook.api.Result
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds no instance state; every member lives in the companion object.
 */
class CarrierEntry {

    companion object {

        /**
         * Log tag shared by every registration and cache-clearing message below.
         */
        private const val TAG = "Carrier_Cache_Entry"

        /**
         * Assigned by registerPhoneListener on carrierThread and read by
         * unregisterCarrierChangeListener to stop telephony callbacks; it stays null until that
         * thread has prepared its looper.
         */
        private var telephonyListener: PhoneStateListener? = null

        /**
         * Thread whose looper hosts the PhoneStateListener; it is quit and reset to null on
         * unregister.
         */
        private var carrierThread: BPEAHandlerThread? = null

        /**
         * Numeric API ids given to CertContext and to the hook's preInvoke/postInvoke for each
         * TelephonyManager getter; the SubscriptionInfo getters use literal ids inline instead.
         */
        const val tmGetSimOperatorAPI = 100917
        const val tmGetSimOperatorNameAPI = 100918
        const val tmGetNetworkOperatorAPI = 100919
        const val tmGetNetworkOperatorNameAPI = 100920
        const val tmGetNetworkCountryIsoAPI = 100921
        const val tmGetSimCountryIsoAPI = 100922
        /**
         * Name strings for each wrapped getter. The TelephonyManager ones serve whole as cache
         * keys, and the SubscriptionInfo ones serve as key prefixes joined to the object's
         * hashCode.
         */
        const val tmGetSimOperator = "TelephonyManager_getSimOperator"
        const val tmGetSimOperatorName = "TelephonyManager_getSimOperatorName"
        const val tmGetNetworkOperator = "TelephonyManager_getNetworkOperator"
        const val tmGetNetworkOperatorName = "TelephonyManager_getNetworkOperatorName"
        const val tmGetNetworkCountryIso = "TelephonyManager_getNetworkCountryIso"
        const val tmGetSimCountryIso = "TelephonyManager_getSimCountryIso"
        const val siGetMnc = "SubscriptionInfo_getMnc"
        const val siGetMcc = "SubscriptionInfo_getMcc"
        /**
         * LruCache counts entries by default, so each cache holds at most 128 values before it
         * evicts the least recently used one.
         */
        private const val MAX_CACHE_COUNT = 128
        /**
         * Class identifiers in slash form, passed both to addMethodParams and to the hook calls.
         */
        private const val CLASS_IDENTIFIER_TelephonyManager =
            "android/telephony/TelephonyManager"
        private const val CLASS_IDENTIFIER_SubscriptionInfo =
            "android/telephony/SubscriptionInfo"

        /**
         * Keyed by a getter name plus the receiver's hashCode, e.g.
         * "SubscriptionInfo_getMcc_1234", so each SubscriptionInfo object gets separate mcc and
         * mnc entries.
         */
        internal val subscriptionInfoLruCache: LruCache<String, Int> =
            LruCache(MAX_CACHE_COUNT)
        /**
         * Keys are the six fixed tmGet... strings, so this cache never holds more than six
         * entries, and each entry is shared by every TelephonyManager receiver.
         */
        internal val telephonyManagerLruCache: LruCache<String, String?> =
            LruCache(MAX_CACHE_COUNT)

        /**
         * Guards registerCarrierChangeListener against a second receiver registration and a second
         * thread. It is set only after both steps return and is cleared by unregister.
         */
        private val hasRegisterListener = AtomicBoolean(false)

        /**
         * Registers the broadcast receiver on the calling thread, then starts a handler thread
         * that registers the PhoneStateListener once its looper is ready. It returns at once if
         * already registered. An exception thrown here, before the flag is set, is reported to
         * CacheSwitcher.cacheListener as "init" and leaves the flag false.
         */
        fun registerCarrierChangeListener(context: Context) {
            try {
                if (hasRegisterListener.get()) {
                    return
                }

                // All three actions feed the same receiver, and any of them empties both caches.
                val filter = IntentFilter()

                filter.addAction(ACTION_CONNECTIVITY_CHANGED)
                filter.addAction(ACTION_SERVICE_STATE)
                filter.addAction(ACTION_SIM_STATE_CHANGED)
                context.registerReceiver(
                    carrierListener,
                    filter
                )

                // The listener is created on this thread because the no-argument
                // PhoneStateListener constructor binds to the current thread's Looper, so its
                // callbacks then arrive here rather than on the caller's thread.
                carrierThread = object : BPEAHandlerThread("BPEACacheUpdateThread") {
                    override fun onLooperPrepared() {
                        // Restore the trace context captured when the thread was created
                        val replay = BPEATraceContextManager.replay(bpeaTraceContext)
                        // The inner catch keeps a failed registration from escaping the looper
                        // callback; the finally restores the trace context only when replay
                        // returned true.
                        try {
                            try {
                                registerPhoneListener(context)
                            } catch (throwable: Throwable) {
                                throwable.printStackTrace()
                                // This runs on carrierThread and never touches
                                // hasRegisterListener, so after such a failure the flag stays true
                                // and only the broadcast receiver clears the caches.
                                CacheSwitcher.cacheListener?.onError("init", throwable)
                            }
                        } finally {
                            if (replay) {
                                BPEATraceContextManager.restore()
                            }
                        }
                    }
                }.also { it.start() }

                // Reached only after registerReceiver and start() both returned; problems inside
                // the thread surface later and do not reset it.
                hasRegisterListener.set(true)
                Log.d(
                    TAG,
                    "registerCarrierChangeListener >> ${hasRegisterListener.get()}"
                )
            } catch (throwable: Throwable) {
                // Same "init" error channel as the thread's own failure path, so both registration
                // halves report alike.
                CacheSwitcher.cacheListener?.onError("init", throwable)
            }
        }

        /**
         * Creates the listener and subscribes it to service-state and data-connection changes,
         * plus user mobile-data changes on Android P and later. Each callback clears both caches,
         * except on its first delivery while CacheSwitcher.enableOptimizeClearCache is on. It
         * needs a thread with a Looper, which carrierThread provides.
         */
        internal fun registerPhoneListener(context: Context) {
            telephonyListener = object : PhoneStateListener() {
                // One flag per callback type, because each type's first delivery is skipped
                // independently. Each flag starts true and turns false after its first call,
                // whether or not that call cleared.
                @Volatile
                private var isFirstServiceStateChanged = true

                @Volatile
                private var isFirstDataConnectionStateChanged = true

                @Volatile
                private var isUserMobileDataStateChanged = true

                // TelephonyManager.listen reports the current state right at registration, so the
                // first call reflects no change, and with the optimize switch on it only flips the
                // flag. With the switch off, even that first call clears the caches.
                override fun onServiceStateChanged(serviceState: ServiceState?) {
                    Log.d(TAG, "receive phone change >> onServiceStateChanged isFirstServiceStateChanged:$isFirstServiceStateChanged")
                    if (isFirstServiceStateChanged && CacheSwitcher.enableOptimizeClearCache) {
                        Log.d(TAG, "isFirstServiceStateChanged , skip~")
                        isFirstServiceStateChanged = false
                        return
                    }
                    clearCache()
                    isFirstServiceStateChanged = false
                }

                // Same skip-first rule as onServiceStateChanged, applied to data-connection
                // updates.
                override fun onDataConnectionStateChanged(state: Int) {
                    Log.d(TAG, "receive phone change >> onDataConnectionStateChanged isFirstDataConnectionStateChanged:$isFirstDataConnectionStateChanged")
                    if (isFirstDataConnectionStateChanged && CacheSwitcher.enableOptimizeClearCache) {
                        Log.d(TAG, "isFirstDataConnectionStateChanged , skip~")
                        isFirstDataConnectionStateChanged = false
                        return
                    }
                    clearCache()
                    isFirstDataConnectionStateChanged = false
                }

                // Same skip-first rule for user mobile-data toggles; this callback is subscribed
                // only from Android P on.
                override fun onUserMobileDataStateChanged(enabled: Boolean) {
                    Log.d(TAG, "receive phone change >> onUserMobileDataStateChanged isUserMobileDataStateChanged:$isUserMobileDataStateChanged")
                    if (isUserMobileDataStateChanged && CacheSwitcher.enableOptimizeClearCache) {
                        Log.d(TAG, "isUserMobileDataStateChanged , skip~")
                        isUserMobileDataStateChanged = false
                        return
                    }
                    clearCache()
                    isUserMobileDataStateChanged = false
                }
            }

            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            // Bitwise OR merges the listen flags into one mask; the user-mobile-data flag joins
            // only when SDK_INT is at least P.
            val event: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PhoneStateListener.LISTEN_SERVICE_STATE or
                        PhoneStateListener.LISTEN_DATA_CONNECTION_STATE or
                        PhoneStateListener.LISTEN_USER_MOBILE_DATA_STATE
            } else {
                PhoneStateListener.LISTEN_SERVICE_STATE or
                        PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
            }
            // telephonyListener is assigned before this call, so unregister can later pass the
            // same object with LISTEN_NONE.
            telephonyManager.listen(telephonyListener, event)
            Log.d(TAG, "registerPhoneListener finish")
        }

        /**
         * Undoes registration in order: the receiver, the phone listener (LISTEN_NONE stops all
         * its callbacks), the handler thread, then the flag so registration can run again.
         * unregisterReceiver throws if the receiver is not registered, and the catch then swallows
         * it before the remaining steps run.
         */
        fun unregisterCarrierChangeListener(context: Context) {
            try {
                context.unregisterReceiver(
                    carrierListener
                )
                telephonyListener?.let {
                    val telephonyManager =
                        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    telephonyManager.listen(it, PhoneStateListener.LISTEN_NONE)
                }
                // quit() stops carrierThread's looper and drops messages still queued on it.
                carrierThread?.quit()
                carrierThread = null
                hasRegisterListener.set(false)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }

        /**
         * Some of the registered actions are sticky, so registerReceiver can deliver the last such
         * intent at once; isInitialStickyBroadcast marks that replay, which is skipped while the
         * optimize switch is on. Every other broadcast clears both caches.
         */
        private val carrierListener = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                Log.d(TAG, "receive broadcast >> ${intent?.action}  isInitialStickyBroadcast:$isInitialStickyBroadcast")
                if (isInitialStickyBroadcast && CacheSwitcher.enableOptimizeClearCache) {
                    Log.d(TAG, "isInitialStickyBroadcast , skip~")
                    return
                }
                clearCache()
            }
        }

        /**
         * Called from the receiver on the main thread and from the phone callbacks on
         * carrierThread. LruCache methods synchronize internally, so clears can overlap reads
         * without corrupting either cache.
         */
        internal fun clearCache() {
            Log.d(TAG, "clearCache")
            subscriptionInfoLruCache.evictAll()
            telephonyManagerLruCache.evictAll()
        }

        /**
         * Returns true only for a non-empty String; null, "" and non-String values give false.
         */
        private val carrierStringCacheSaver: (Any?) -> Boolean = {
            it != null && (it is String) && it.isNotEmpty()
        }

        /**
         * Returns true only for a nonzero Int; null, 0 and non-Int values give false.
         */
        private val carrierIntCacheSaver: (Any?) -> Boolean = {
            it != null && (it is Int) && it != 0
        }


        /**
         * Broadcast action strings used by the IntentFilter in registerCarrierChangeListener.
         */
        private const val ACTION_SERVICE_STATE = "android.intent.action.SERVICE_STATE"
        private const val ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED"
        private const val ACTION_CONNECTIVITY_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE"

        /**
         * Reads this SubscriptionInfo's mobile network code. With CacheSwitcher.enableCarrierCache
         * on, it gives cacheFirst the subscription cache, a hashCode-based key, fallback 0 and a
         * loader calling the checked getMnc. Otherwise it calls getMnc directly and maps a
         * BPEAException to 0. Within this block the action stays "bpea_cache" unless the loader
         * runs and overwrites it with "bpea_invoke", so it records which path produced the value.
         */
        @JvmStatic
        fun SubscriptionInfo.getMncByPnS(): Int {
            val certInMethod = CountryCarrierDFID.mnc

            return getPumbaaApiSession(
                2738,
                certInMethod
            ).with {
                // The switch is read on every call, so a change takes effect on the next read
                // without re-registration.
                if (CacheSwitcher.enableCarrierCache) {
                    it.action = "bpea_cache"
                    cacheFirst(
                        subscriptionInfoLruCache,
                        "${siGetMnc}_${hashCode()}",
                        0,
                        null
                    ) {
                        it.action = "bpea_invoke"
                        getMnc(certInMethod)
                    }
                } else {
                    try {
                        // The action is set before the call, so a thrown BPEAException still
                        // leaves "bpea_invoke" recorded.
                        it.action = "bpea_invoke"
                        getMnc(certInMethod)
                    } catch (e: BPEAException) {
                        // Only a BPEAException maps to 0; any other throwable reaches the caller.
                        0
                    }
                }
            }
        }


        /**
         * Same flow as getMncByPnS for the mobile country code, with its own key prefix and cert;
         * 0 is both the cache fallback and the value returned on BPEAException.
         */
        @JvmStatic
        fun SubscriptionInfo.getMccByPnS(): Int {
            val certInMethod = CountryCarrierDFID.mcc

            return getPumbaaApiSession(
                2736,
                certInMethod
            ).with {
                if (CacheSwitcher.enableCarrierCache) {
                    it.action = "bpea_cache"
                    cacheFirst(
                        subscriptionInfoLruCache,
                        "${siGetMcc}_${hashCode()}",
                        0,
                        null
                    ) {
                        it.action = "bpea_invoke"
                        getMcc(certInMethod)
                    }
                } else {
                    try {
                        it.action = "bpea_invoke"
                        getMcc(certInMethod)
                    } catch (e: BPEAException) {
                        0
                    }
                }
            }
        }

        /**
         * Same cache-or-direct flow for the SIM country ISO, using the fixed key
         * tmGetSimCountryIso and "" as fallback.
         */
        @JvmStatic
        fun TelephonyManager.getSimCountryIsoByPnS(): String {
            val certInMethod = CountryCarrierDFID.simCountryIso
            return getPumbaaApiSession(
                2921,
                certInMethod
            ).with {
                if (CacheSwitcher.enableCarrierCache) {
                    it.action = "bpea_cache"
                    cacheFirst(
                        telephonyManagerLruCache,
                        "${tmGetSimCountryIso}",
                        "",
                        null
                    ) {
                        it.action = "bpea_invoke"
                        getSimCountryIso(certInMethod)
                    }
                } else {
                    try {
                        it.action = "bpea_invoke"
                        // The elvis maps a null platform value to "", keeping the declared String
                        // return non-null.
                        getSimCountryIso(certInMethod) ?: ""
                    } catch (e: BPEAException) {
                        ""
                    }
                }
            }
        }

        /**
         * Same flow for the SIM operator string, keyed by tmGetSimOperator; on the direct path a
         * null or a BPEAException both become "".
         */
        @JvmStatic
        fun TelephonyManager.getSimOperatorByPnS(): String {
            val certInMethod = CountryCarrierDFID.simOperator
            return getPumbaaApiSession(
                2800,
                certInMethod
            ).with {
                if (CacheSwitcher.enableCarrierCache) {
                    it.action = "bpea_cache"
                    cacheFirst(
                        telephonyManagerLruCache,
                        "${tmGetSimOperator}",
                        "",
                        null
                    ) {
                        it.action = "bpea_invoke"
                        getSimOperator(certInMethod)
                    }
                } else {
                    try {
                        it.action = "bpea_invoke"
                        getSimOperator(certInMethod) ?: ""
                    } catch (e: BPEAException) {
                        ""
                    }
                }
            }
        }

        /**
         * Same flow for the SIM operator name, keyed by tmGetSimOperatorName, with "" for null or
         * a BPEAException.
         */
        @JvmStatic
        fun TelephonyManager.getSimOperatorNameByPnS(): String {
            val certInMethod = CountryCarrierDFID.simOperatorName

            return getPumbaaApiSession(
                3089,
                certInMethod
            ).with {
                if (CacheSwitcher.enableCarrierCache) {
                    it.action = "bpea_cache"
                    cacheFirst(
                        telephonyManagerLruCache,
                        "${tmGetSimOperatorName}",
                        "",
                        null
                    ) {
                        it.action = "bpea_invoke"
                        getSimOperatorName(certInMethod)
                    }
                } else {
                    try {
                        it.action = "bpea_invoke"
                        getSimOperatorName(certInMethod) ?: ""
                    } catch (e: BPEAException) {
                        ""
                    }
                }
            }
        }

        /**
         * Same flow for the registered network operator, keyed by tmGetNetworkOperator, with ""
         * for null or a BPEAException.
         */
        @JvmStatic
        fun TelephonyManager.getNetworkOperatorByPnS(): String {
            val certInMethod = CountryCarrierDFID.networkOperator

            return getPumbaaApiSession(
                2799,
                certInMethod
            ).with {
                if (CacheSwitcher.enableCarrierCache) {
                    it.action = "bpea_cache"
                    cacheFirst(
                        telephonyManagerLruCache,
                        "${tmGetNetworkOperator}",
                        "",
                        null
                    ) {
                        it.action = "bpea_invoke"
                        getNetworkOperator(certInMethod)
                    }
                } else {
                    try {
                        it.action = "bpea_invoke"
                        getNetworkOperator(certInMethod) ?: ""
                    } catch (e: BPEAException) {
                        ""
                    }
                }
            }
        }

        /**
         * Same flow for the network operator name, keyed by tmGetNetworkOperatorName, with "" for
         * null or a BPEAException.
         */
        @JvmStatic
        fun TelephonyManager.getNetworkOperatorNameByPnS(): String {
            val certInMethod = CountryCarrierDFID.networkOperatorName

            return getPumbaaApiSession(
                2803,
                certInMethod
            ).with {
                if (CacheSwitcher.enableCarrierCache) {
                    it.action = "bpea_cache"
                    cacheFirst(
                        telephonyManagerLruCache,
                        "${tmGetNetworkOperatorName}",
                        "",
                        null
                    ) {
                        it.action = "bpea_invoke"
                        getNetworkOperatorName(certInMethod)
                    }
                } else {
                    try {
                        it.action = "bpea_invoke"
                        getNetworkOperatorName(certInMethod) ?: ""
                    } catch (e: BPEAException) {
                        ""
                    }
                }
            }
        }

        /**
         * Same flow for the network country ISO, keyed by tmGetNetworkCountryIso, with "" for null
         * or a BPEAException.
         */
        @JvmStatic
        fun TelephonyManager.getNetworkCountryIsoByPnS(): String {
            val certInMethod = CountryCarrierDFID.networkCountryIso
            return getPumbaaApiSession(
                2802,
                certInMethod
            ).with {
                if (CacheSwitcher.enableCarrierCache) {
                    it.action = "bpea_cache"
                    cacheFirst(
                        telephonyManagerLruCache,
                        "${tmGetNetworkCountryIso}",
                        "",
                        null
                    ) {
                        it.action = "bpea_invoke"
                        getNetworkCountryIso(certInMethod)
                    }
                } else {
                    try {
                        it.action = "bpea_invoke"
                        getNetworkCountryIso(certInMethod) ?: ""
                    } catch (e: BPEAException) {
                        ""
                    }
                }
            }
        }

        /**
         * Checked read of the SIM operator. It builds a CertContext from the cert, the key name,
         * the "country/carrier" data type, the BPEA entry category, "Collect" and
         * tmGetSimOperatorAPI, then attaches the class identifier and method descriptor. The
         * lambda handed to BaseAuthEntry.checkAndCall reads through getSimOperatorWithHook with
         * this TelephonyManager as receiver.
         */
        @JvmStatic
        fun TelephonyManager.getSimOperator(cert: Cert?): String? =
            BaseAuthEntry.checkAndCall(
                CertContext(
                    cert,
                    "TelephonyManager_getSimOperator",
                    arrayOf("country/carrier"),
                    EntryCategory.BPEA_ENTRY.type,
                    "Collect",
                    tmGetSimOperatorAPI
                ).apply {
                    // "()Ljava/lang/String;" is JVM descriptor notation for a method with no
                    // arguments returning String.
                    addMethodParams(
                        CLASS_IDENTIFIER_TelephonyManager,
                        "getSimOperator()Ljava/lang/String;"
                    )
                }
            ) {
                getSimOperatorWithHook(
                    this,
                    "dzBzEgAjS8/YVFkiQFyGdpIIcJC+acxyxgQIiI13W/etPbXL+YCAu/R1zM0LYKMPvOxio6qOqPM="
                )
            }

        /**
         * Same pattern as getSimOperator, for getSimOperatorName under tmGetSimOperatorNameAPI.
         */
        @JvmStatic
        fun TelephonyManager.getSimOperatorName(cert: Cert?): String? =
            BaseAuthEntry.checkAndCall(
                CertContext(
                    cert,
                    "TelephonyManager_getSimOperatorName",
                    arrayOf("country/carrier"),
                    EntryCategory.BPEA_ENTRY.type,
                    "Collect",
                    tmGetSimOperatorNameAPI
                ).apply {
                    addMethodParams(
                        CLASS_IDENTIFIER_TelephonyManager,
                        "getSimOperatorName()Ljava/lang/String;"
                    )
                }
            ) {
                getSimOperatorNameWithHook(
                    this,
                    "dzBzEgAjS8/YVFkiQFyGdpIIcJC+acxyxgQIiI13W/etPbXL+YCAu/R1zM0LYKMPvOxio6qOqPM="
                )
            }

        /**
         * Same pattern as getSimOperator, for getNetworkOperator under tmGetNetworkOperatorAPI.
         */
        @JvmStatic
        fun TelephonyManager.getNetworkOperator(cert: Cert?): String? =
            BaseAuthEntry.checkAndCall(
                CertContext(
                    cert,
                    "TelephonyManager_getNetworkOperator",
                    arrayOf("country/carrier"),
                    EntryCategory.BPEA_ENTRY.type,
                    "Collect",
                    tmGetNetworkOperatorAPI
                ).apply {
                    addMethodParams(
                        CLASS_IDENTIFIER_TelephonyManager,
                        "getNetworkOperator()Ljava/lang/String;"
                    )
                }
            ) {
                getNetworkOperatorWithHook(
                    this,
                    "dzBzEgAjS8/YVFkiQFyGdpIIcJC+acxyxgQIiI13W/etPbXL+YCAu/R1zM0LYKMPvOxio6qOqPM="
                )
            }

        /**
         * Same pattern as getSimOperator, for getNetworkOperatorName under
         * tmGetNetworkOperatorNameAPI.
         */
        @JvmStatic
        fun TelephonyManager.getNetworkOperatorName(cert: Cert?): String? =
            BaseAuthEntry.checkAndCall(
                CertContext(
                    cert,
                    "TelephonyManager_getNetworkOperatorName",
                    arrayOf("country/carrier"),
                    EntryCategory.BPEA_ENTRY.type,
                    "Collect",
                    tmGetNetworkOperatorNameAPI
                ).apply {
                    addMethodParams(
                        CLASS_IDENTIFIER_TelephonyManager,
                        "getNetworkOperatorName()Ljava/lang/String;"
                    )
                }
            ) {
                getNetworkOperatorNameWithHook(
                    this,
                    "dzBzEgAjS8/YVFkiQFyGdpIIcJC+acxyxgQIiI13W/etPbXL+YCAu/R1zM0LYKMPvOxio6qOqPM="
                )
            }

        /**
         * Same pattern as getSimOperator, for getNetworkCountryIso under
         * tmGetNetworkCountryIsoAPI.
         */
        @JvmStatic
        fun TelephonyManager.getNetworkCountryIso(cert: Cert?): String? =
            BaseAuthEntry.checkAndCall(
                CertContext(
                    cert,
                    "TelephonyManager_getNetworkCountryIso",
                    arrayOf("country/carrier"),
                    EntryCategory.BPEA_ENTRY.type,
                    "Collect",
                    tmGetNetworkCountryIsoAPI
                ).apply {
                    addMethodParams(
                        CLASS_IDENTIFIER_TelephonyManager,
                        "getNetworkCountryIso()Ljava/lang/String;"
                    )
                }
            ) {
                getNetworkCountryIsoWithHook(
                    this,
                    "dzBzEgAjS8/YVFkiQFyGdpIIcJC+acxyxgQIiI13W/etPbXL+YCAu/R1zM0LYKMPvOxio6qOqPM="
                )
            }

        /**
         * Same pattern as getSimOperator, for getSimCountryIso under tmGetSimCountryIsoAPI.
         */
        @JvmStatic
        fun TelephonyManager.getSimCountryIso(cert: Cert?): String? =
            BaseAuthEntry.checkAndCall(
                CertContext(
                    cert,
                    "TelephonyManager_getSimCountryIso",
                    arrayOf("country/carrier"),
                    EntryCategory.BPEA_ENTRY.type,
                    "Collect",
                    tmGetSimCountryIsoAPI
                ).apply {
                    addMethodParams(
                        CLASS_IDENTIFIER_TelephonyManager,
                        "getSimCountryIso()Ljava/lang/String;"
                    )
                }
            ) {
                getSimCountryIsoWithHook(
                    this,
                    "dzBzEgAjS8/YVFkiQFyGdpIIcJC+acxyxgQIiI13W/etPbXL+YCAu/R1zM0LYKMPvOxio6qOqPM="
                )
            }

        /**
         * Same pattern for the SubscriptionInfo mnc read, with 0 in the API id position; the "()I"
         * descriptor means no arguments returning int, and the result type is a non-null Int.
         */
        @JvmStatic
        fun SubscriptionInfo.getMnc(cert: Cert?): Int =
            BaseAuthEntry.checkAndCall(
                CertContext(
                    cert,
                    "SubscriptionInfo_getMnc",
                    arrayOf("country/carrier"),
                    EntryCategory.BPEA_ENTRY.type,
                    "Collect",
                    0
                ).apply {
                    addMethodParams(
                        CLASS_IDENTIFIER_SubscriptionInfo,
                        "getMnc()I"
                    )
                }
            ) {
                getMncWithHook(
                    this,
                    "dzBzEgAjS8/YVFkiQFyGdpIIcJC+acxyxgQIiI13W/etPbXL+YCAu/R1zM0LYKMPvOxio6qOqPM="
                )
            }

        /**
         * Same pattern as getMnc, for the SubscriptionInfo mcc read through getMccWithHook.
         */
        @JvmStatic
        fun SubscriptionInfo.getMcc(cert: Cert?): Int =
            BaseAuthEntry.checkAndCall(
                CertContext(
                    cert,
                    "SubscriptionInfo_getMcc",
                    arrayOf("country/carrier"),
                    EntryCategory.BPEA_ENTRY.type,
                    "Collect",
                    0
                ).apply {
                    addMethodParams(
                        CLASS_IDENTIFIER_SubscriptionInfo,
                        "getMcc()I"
                    )
                }
            ) {
                getMccWithHook(
                    this,
                    "dzBzEgAjS8/YVFkiQFyGdpIIcJC+acxyxgQIiI13W/etPbXL+YCAu/R1zM0LYKMPvOxio6qOqPM="
                )
            }

        /**
         * Asks a fresh hook whether to intercept before calling the platform getter. On an
         * intercept, postInvoke gets a null value and false, and the hook's returnValue is
         * returned without reading the TelephonyManager. Otherwise the real simOperator is read,
         * reported to postInvoke with true, and returned. The parameters array is empty because
         * the getter takes no arguments.
         */
        private fun getSimOperatorWithHook(
            telephonyManager: TelephonyManager,
            token: String
        ): String? {
            val hook = HeliosApiHook()
            val parameters = arrayOf<Any?>()
            val extraInfo = ExtraInfo(false, "()Ljava/lang/String;", token)

            val result: Result = hook.preInvoke(
                tmGetSimOperatorAPI,
                CLASS_IDENTIFIER_TelephonyManager,
                "getSimOperator",
                telephonyManager,
                parameters,
                "java.lang.String",
                extraInfo
            )
            // ret stays null on the intercept path; there it is only what postInvoke receives, not
            // what is returned.
            var ret: String? = null
            if (result.isIntercept) {
                hook.postInvoke(
                    ret,
                    tmGetSimOperatorAPI,
                    CLASS_IDENTIFIER_TelephonyManager,
                    "getSimOperator",
                    telephonyManager,
                    parameters,
                    extraInfo,
                    false
                )
                // The cast accepts null, but a returnValue of any other type throws
                // ClassCastException here.
                return result.returnValue as String?
            }
            // Reached only without interception, so the platform getter runs once per
            // non-intercepted call.
            ret = telephonyManager.simOperator
            hook.postInvoke(
                ret,
                tmGetSimOperatorAPI,
                CLASS_IDENTIFIER_TelephonyManager,
                "getSimOperator",
                telephonyManager,
                parameters,
                extraInfo,
                true
            )
            return ret
        }

        /**
         * Same intercept-or-call flow as getSimOperatorWithHook, reading simOperatorName under
         * tmGetSimOperatorNameAPI.
         */
        private fun getSimOperatorNameWithHook(
            telephonyManager: TelephonyManager,
            token: String
        ): String? {
            val hook = HeliosApiHook()
            val parameters = arrayOf<Any?>()
            val extraInfo = ExtraInfo(false, "()Ljava/lang/String;", token)

            val result: Result = hook.preInvoke(
                tmGetSimOperatorNameAPI,
                CLASS_IDENTIFIER_TelephonyManager,
                "getSimOperatorName",
                telephonyManager,
                parameters,
                "java.lang.String",
                extraInfo
            )
            var ret: String? = null
            if (result.isIntercept) {
                hook.postInvoke(
                    ret,
                    tmGetSimOperatorNameAPI,
                    CLASS_IDENTIFIER_TelephonyManager,
                    "getSimOperatorName",
                    telephonyManager,
                    parameters,
                    extraInfo,
                    false
                )
                return result.returnValue as String?
            }
            ret = telephonyManager.simOperatorName
            hook.postInvoke(
                ret,
                tmGetSimOperatorNameAPI,
                CLASS_IDENTIFIER_TelephonyManager,
                "getSimOperatorName",
                telephonyManager,
                parameters,
                extraInfo,
                true
            )
            return ret
        }

        /**
         * Same intercept-or-call flow, reading networkOperator under tmGetNetworkOperatorAPI.
         */
        private fun getNetworkOperatorWithHook(
            telephonyManager: TelephonyManager,
            token: String
        ): String? {
            val hook = HeliosApiHook()
            val parameters = arrayOf<Any?>()
            val extraInfo = ExtraInfo(false, "()Ljava/lang/String;", token)

            val result: Result = hook.preInvoke(
                tmGetNetworkOperatorAPI,
                CLASS_IDENTIFIER_TelephonyManager,
                "getNetworkOperator",
                telephonyManager,
                parameters,
                "java.lang.String",
                extraInfo
            )
            var ret: String? = null
            if (result.isIntercept) {
                hook.postInvoke(
                    ret,
                    tmGetNetworkOperatorAPI,
                    CLASS_IDENTIFIER_TelephonyManager,
                    "getNetworkOperator",
                    telephonyManager,
                    parameters,
                    extraInfo,
                    false
                )
                return result.returnValue as String?
            }
            ret = telephonyManager.networkOperator
            hook.postInvoke(
                ret,
                tmGetNetworkOperatorAPI,
                CLASS_IDENTIFIER_TelephonyManager,
                "getNetworkOperator",
                telephonyManager,
                parameters,
                extraInfo,
                true
            )
            return ret
        }

        /**
         * Same intercept-or-call flow, reading networkOperatorName under
         * tmGetNetworkOperatorNameAPI.
         */
        private fun getNetworkOperatorNameWithHook(
            telephonyManager: TelephonyManager,
            token: String
        ): String? {
            val hook = HeliosApiHook()
            val parameters = arrayOf<Any?>()
            val extraInfo = ExtraInfo(false, "()Ljava/lang/String;", token)

            val result: Result = hook.preInvoke(
                tmGetNetworkOperatorNameAPI,
                CLASS_IDENTIFIER_TelephonyManager,
                "getNetworkOperatorName",
                telephonyManager,
                parameters,
                "java.lang.String",
                extraInfo
            )
            var ret: String? = null
            if (result.isIntercept) {
                hook.postInvoke(
                    ret,
                    tmGetNetworkOperatorNameAPI,
                    CLASS_IDENTIFIER_TelephonyManager,
                    "getNetworkOperatorName",
                    telephonyManager,
                    parameters,
                    extraInfo,
                    false
                )
                return result.returnValue as String?
            }
            ret = telephonyManager.networkOperatorName
            hook.postInvoke(
                ret,
                tmGetNetworkOperatorNameAPI,
                CLASS_IDENTIFIER_TelephonyManager,
                "getNetworkOperatorName",
                telephonyManager,
                parameters,
                extraInfo,
                true
            )
            return ret
        }

        /**
         * Same intercept-or-call flow, reading networkCountryIso under tmGetNetworkCountryIsoAPI.
         */
        private fun getNetworkCountryIsoWithHook(
            telephonyManager: TelephonyManager,
            token: String
        ): String? {
            val hook = HeliosApiHook()
            val parameters = arrayOf<Any?>()
            val extraInfo = ExtraInfo(false, "()Ljava/lang/String;", token)

            val result: Result = hook.preInvoke(
                tmGetNetworkCountryIsoAPI,
                CLASS_IDENTIFIER_TelephonyManager,
                "getNetworkCountryIso",
                telephonyManager,
                parameters,
                "java.lang.String",
                extraInfo
            )
            var ret: String? = null
            if (result.isIntercept) {
                hook.postInvoke(
                    ret,
                    tmGetNetworkCountryIsoAPI,
                    CLASS_IDENTIFIER_TelephonyManager,
                    "getNetworkCountryIso",
                    telephonyManager,
                    parameters,
                    extraInfo,
                    false
                )
                return result.returnValue as String?
            }
            ret = telephonyManager.networkCountryIso
            hook.postInvoke(
                ret,
                tmGetNetworkCountryIsoAPI,
                CLASS_IDENTIFIER_TelephonyManager,
                "getNetworkCountryIso",
                telephonyManager,
                parameters,
                extraInfo,
                true
            )
            return ret
        }

        /**
         * Same intercept-or-call flow, reading simCountryIso under tmGetSimCountryIsoAPI.
         */
        private fun getSimCountryIsoWithHook(
            telephonyManager: TelephonyManager,
            token: String
        ): String? {
            val hook = HeliosApiHook()
            val parameters = arrayOf<Any?>()
            val extraInfo = ExtraInfo(false, "()Ljava/lang/String;", token)

            val result: Result = hook.preInvoke(
                tmGetSimCountryIsoAPI,
                CLASS_IDENTIFIER_TelephonyManager,
                "getSimCountryIso",
                telephonyManager,
                parameters,
                "java.lang.String",
                extraInfo
            )
            var ret: String? = null
            if (result.isIntercept) {
                hook.postInvoke(
                    ret,
                    tmGetSimCountryIsoAPI,
                    CLASS_IDENTIFIER_TelephonyManager,
                    "getSimCountryIso",
                    telephonyManager,
                    parameters,
                    extraInfo,
                    false
                )
                return result.returnValue as String?
            }
            ret = telephonyManager.simCountryIso
            hook.postInvoke(
                ret,
                tmGetSimCountryIsoAPI,
                CLASS_IDENTIFIER_TelephonyManager,
                "getSimCountryIso",
                telephonyManager,
                parameters,
                extraInfo,
                true
            )
            return ret
        }

        /**
         * Same intercept-or-call flow for the int mnc getter, passing "int" as the return type
         * name and "()I" in ExtraInfo. The intercept path reports null to postInvoke, and the
         * platform path reports the boxed Int.
         */
        private fun getMncWithHook(subscriptionInfo: SubscriptionInfo, token: String): Int {
            val hook = HeliosApiHook()
            val parameters = arrayOf<Any?>()
            val extraInfo = ExtraInfo(false, "()I", token)

            val result: Result = hook.preInvoke(
                2738,
                CLASS_IDENTIFIER_SubscriptionInfo,
                "getMnc",
                subscriptionInfo,
                parameters,
                "int",
                extraInfo
            )
            if (result.isIntercept) {
                hook.postInvoke(
                    null,
                    2738,
                    CLASS_IDENTIFIER_SubscriptionInfo,
                    "getMnc",
                    subscriptionInfo,
                    parameters,
                    extraInfo,
                    false
                )
                // Casting to non-null Int throws if returnValue is null or not an Int, so an
                // intercepting hook must supply an Int here.
                return result.returnValue as Int
            }
            val ret: Int = subscriptionInfo.mnc
            hook.postInvoke(
                ret,
                2738,
                CLASS_IDENTIFIER_SubscriptionInfo,
                "getMnc",
                subscriptionInfo,
                parameters,
                extraInfo,
                true
            )
            return ret
        }

        /**
         * Same intercept-or-call flow as getMncWithHook, reading the mcc under its own literal API
         * id.
         */
        private fun getMccWithHook(subscriptionInfo: SubscriptionInfo, token: String): Int {
            val hook = HeliosApiHook()
            val parameters = arrayOf<Any?>()
            val extraInfo = ExtraInfo(false, "()I", token)

            val result: Result = hook.preInvoke(
                2736,
                CLASS_IDENTIFIER_SubscriptionInfo,
                "getMcc",
                subscriptionInfo,
                parameters,
                "int",
                extraInfo
            )
            if (result.isIntercept) {
                hook.postInvoke(
                    null,
                    2736,
                    CLASS_IDENTIFIER_SubscriptionInfo,
                    "getMcc",
                    subscriptionInfo,
                    parameters,
                    extraInfo,
                    false
                )
                // Same cast rule as in getMncWithHook: a null or non-Int returnValue throws.
                return result.returnValue as Int
            }
            val ret: Int = subscriptionInfo.mcc
            hook.postInvoke(
                ret,
                2736,
                CLASS_IDENTIFIER_SubscriptionInfo,
                "getMcc",
                subscriptionInfo,
                parameters,
                extraInfo,
                true
            )
            return ret
        }
    }
}
