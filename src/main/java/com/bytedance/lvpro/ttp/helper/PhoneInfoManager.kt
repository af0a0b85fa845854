/*
 * Reads the SIM country, the network operator code, the network country and the system locale
 * country. Carrier values are upper-cased, and an empty string is used when a telephony lookup
 * throws. SIM country and MCC/MNC are cached in public fields; an empty result is stored but
 * fetched again next time, because the cache check skips empty values. getAppRegion combines the
 * three country sources in priority order.
 */
package com.bytedance.lvpro.ttp.helper

import android.content.Context
import android.content.res.Resources
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log

import com.bytedance.bpea.tt.entry.api.device.info.CarrierEntry
import com.bytedance.bpea.tt.entry.api.device.info.LocaleEntry

import java.util.Locale

object PhoneInfoManager {
    val TAG = "PhoneInfoManager"

    //核心获取Sim Card Country(ISO)
    fun getSimCountry(application: Context): String {
        if (!cacheSimCountry.isNullOrEmpty()) {
            return cacheSimCountry ?: ""
        }
        var simCountry = ""
        try {
            val tm = application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            simCountry = with(CarrierEntry) { tm.getSimCountryIsoByPnS() }
        } catch (e: Exception) {
            Log.e(TAG, "TelephonyManager getSystemService exception:\n" + e.message)
        }
        if (!TextUtils.isEmpty(simCountry)) {
            simCountry = simCountry.uppercase(Locale.ROOT)
        }
        cacheSimCountry = simCountry
        return simCountry
    }

    /**
     * Public and not synchronised, so callers can preset or clear them; a null or empty value
     * forces a fresh lookup.
     */
    var cacheSimCountry: String? = null
    var cacheMccMnc: String? = null

    fun getMccMnc(application: Context): String {
        if (!cacheMccMnc.isNullOrEmpty()) {
            return cacheMccMnc ?: ""
        }
        var mccMnc = ""
        try {
            val telManager =
                application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            mccMnc =
                with(CarrierEntry) { telManager.getNetworkOperatorByPnS() }
        } catch (e: Exception) {
            Log.e(TAG, "TelephonyManager networkOperator exception:\n" + e.message)
        }
        if (!TextUtils.isEmpty(mccMnc)) {
            mccMnc = mccMnc.uppercase(Locale.ROOT)
        }
        cacheMccMnc = mccMnc
        return mccMnc
    }


    private fun getNetworkCountry(application: Context): String {
        return try {
            val tm = application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Not cached, unlike the SIM country; an empty result stays empty after uppercase, so
            // getAppRegion falls through to the locale.
            with(CarrierEntry) { tm.getNetworkCountryIsoByPnS() }.uppercase(Locale.ROOT)
        } catch (e: Exception) {
            Log.e(TAG, "TelephonyManager networkCountryIso exception:\n" + e.message)
            ""
        }
    }

    fun getSysRegion(): String {
        val locale = Resources.getSystem().configuration.locale
        return LocaleEntry.getCountryByPnS(locale)
    }

    /**
     * Order is SIM, then the network country, then the system locale. The first non-empty one
     * wins.
     */
    fun getAppRegion(application: Context): String {
        // All three sources are queried up front, even when the SIM country decides the result.
        // Example: an empty SIM value with network "us" returns "US".
        val simCardCountryIso = getSimCountry(application)
        val networkCountryIso = getNetworkCountry(application)
        val sysRegion = getSysRegion()
        //取值来源：1)sim card， 2) network，3）locale
        return if (simCardCountryIso.isNotEmpty()) {
            simCardCountryIso
        } else if (networkCountryIso.isNotEmpty()) {
            networkCountryIso
        } else {
            sysRegion
        }
    }

}
