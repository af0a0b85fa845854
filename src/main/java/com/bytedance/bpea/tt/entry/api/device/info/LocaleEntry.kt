package com.bytedance.bpea.tt.entry.api.device.info

import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.entry.common.guardedCall
import com.bytedance.bpea.tt.entry.api.device.info.cert.CountryCarrierDFID
import java.util.Locale

/**
 * The country of a locale under the country cert, recorded in the API inventory; "" when the cert
 * check refuses it.
 */
object LocaleEntry {

    @JvmStatic
    fun getCountryByPnS(locale: Locale): String {
        val cert = CountryCarrierDFID.country
        return getPumbaaApiSession(2885, cert).with {
            it.action = "bpea_invoke"
            try {
                guardedCall(cert, "locale_getCountry", "country", 2885, "java/util/Locale", "getCountry()Ljava/lang/String;") {
                    locale.country
                }
            } catch (e: BPEAException) {
                ""
            }
        }
    }
}
