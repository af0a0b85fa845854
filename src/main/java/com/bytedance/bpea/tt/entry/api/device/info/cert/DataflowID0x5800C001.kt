/*
 * Returns the Cert that findCert gives for the name bpea-get_gaid and this object's fixed numeric
 * ID.
 */
package com.bytedance.bpea.tt.entry.api.device.info.cert

import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.basics.findCert

object DataflowID0x5800C001 {
    private const val DATAFLOW_ID = 1476444161

    @JvmStatic
    fun getGaid(): Cert {
        return findCert("bpea-get_gaid", DATAFLOW_ID)
    }

}
