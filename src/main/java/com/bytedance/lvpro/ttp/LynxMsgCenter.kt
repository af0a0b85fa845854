/*
 * Event sender that only logs the event key and data at debug level. The tag is ignored, and the
 * callback is never invoked.
 */
package com.bytedance.lvpro.ttp

import com.bytedance.lvpro.applog.ByteInfoLogger

import org.json.JSONObject

object LynxMsgCenter {

    fun sendEvent(eventKey: String, tag: String, data: JSONObject, callback: () -> Unit) {
        ByteInfoLogger.d("DispatchSdkInit", "Send event: $eventKey, data: $data")
    }
}
