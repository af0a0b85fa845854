/*
 * Supplies a Cert for each SIM and network carrier query. When CacheSwitcher.enableSplitDFID is
 * on, it looks the Cert up with findCert under that query's own name and numeric ID. Otherwise it
 * returns the one shared country-carrier Cert. The flag is read on every property access, so
 * changing it affects the next read.
 */
package com.bytedance.bpea.tt.entry.api.device.info.cert

import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.basics.findCert
import com.bytedance.bpea.tt.entry.api.device.info.CacheSwitcher

object CountryCarrierDFID {

    /**
     * Looked up once, when the object is first initialised, then shared by all nine getters while
     * the split flag is off.
     */
    private val defaultDFID = DataflowID0x5800B001.getCountryCarrier()

    val simOperator: Cert get() {
        return if (CacheSwitcher.enableSplitDFID) findCert("bpea-getSimOperator", 1476440066) else defaultDFID
    }

    val simOperatorName: Cert get() {
        return if (CacheSwitcher.enableSplitDFID) findCert("bpea-getSimOperatorName", 1476440067) else defaultDFID
    }

    val simCountryIso: Cert get() {
        return if (CacheSwitcher.enableSplitDFID) findCert("bpea-getSimCountryIso", 1476440068) else defaultDFID
    }

    val networkOperator: Cert get() {
        return if (CacheSwitcher.enableSplitDFID) findCert("bpea-getNetworkOperator", 1476440069) else defaultDFID
    }

    val networkOperatorName: Cert get() {
        return if (CacheSwitcher.enableSplitDFID) findCert("bpea-getNetworkOperatorName", 1476440070) else defaultDFID
    }

    val networkCountryIso: Cert get() {
        return if (CacheSwitcher.enableSplitDFID) findCert("bpea-getNetworkCountryIso", 1476440071) else defaultDFID
    }

    val country: Cert get() {
        return if (CacheSwitcher.enableSplitDFID) findCert("bpea-getCountry", 1476440072) else defaultDFID
    }

    val mcc: Cert get() {
        return if (CacheSwitcher.enableSplitDFID) findCert("bpea-getMcc", 1476440073) else defaultDFID
    }

    val mnc: Cert get() {
        return if (CacheSwitcher.enableSplitDFID) findCert("bpea-getMnc", 1476440074) else defaultDFID
    }

}
