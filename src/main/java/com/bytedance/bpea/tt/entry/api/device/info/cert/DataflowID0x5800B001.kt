/*
 * Looks up the combined country-carrier Cert under one fixed numeric ID; CountryCarrierDFID falls
 * back to it.
 */
package com.bytedance.bpea.tt.entry.api.device.info.cert

import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.basics.findCert

object DataflowID0x5800B001 {
    private const val DATAFLOW_ID = 1476440065

    @JvmStatic
    fun getCountryCarrier(): Cert {
        return findCert("bpea-get_country_carrier", DATAFLOW_ID)
    }

}
