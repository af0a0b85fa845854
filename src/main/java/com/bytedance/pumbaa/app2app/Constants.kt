/*
 * Holds the string key for the dataflow id.
 */
package com.bytedance.pumbaa.app2app

class Constants {

    companion object {
        const val DFID_KEY = "pns.sandbox.dataflow_id"
    }
}
