/*
 * Sends the key_msg_ttp_state_change event with an empty data object. DispatchSdkInit calls it
 * only on real state changes.
 */
package com.bytedance.lvpro.ttp

import org.json.JSONObject

const val KEY_MSG_TTP_STATE_CHANGE = "key_msg_ttp_state_change"

fun onDispatchStateChange() {
    LynxMsgCenter.sendEvent(KEY_MSG_TTP_STATE_CHANGE, "", JSONObject().apply {
        put("data", JSONObject().apply {
        })
    }) {}
}
