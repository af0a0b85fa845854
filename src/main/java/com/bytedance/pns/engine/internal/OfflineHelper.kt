/*
 * Keeps one offline strategy string and a mock flag in a private preferences file (mode 0); init
 * must run first, because until it does, writes do nothing and reads return null or false.
 */
package com.bytedance.pns.engine.internal

import android.content.Context
import android.content.SharedPreferences

object OfflineHelper {

    private var sp: SharedPreferences? = null

    fun init(context: Context) {
        sp = context.getSharedPreferences("pumbaa_rule_engine_offline", 0)
    }

    @JvmStatic
    fun storeStrategy(value: String) {
        sp?.edit()?.putString("offline_strategy", value)?.apply()
    }

    @JvmStatic
    fun clearStorage() {
        sp?.edit()?.remove("offline_strategy")?.apply()
    }

    @JvmStatic
    fun takeLocalStrategy(): String? {
        // Returns "{}" when nothing has been stored, and null before init.
        return sp?.getString("offline_strategy", "{}")
    }

    @JvmStatic
    fun switchMock(enabled: Boolean) {
        sp?.edit()?.putBoolean("mock_enable", enabled)?.apply()
    }

    @JvmStatic
    fun isEnableMock(): Boolean {
        // False before init, so mock stays off without a preferences file.
        return hasInit() && sp?.getBoolean("mock_enable", false) == true
    }

    @JvmStatic
    private fun hasInit() = sp != null


}
