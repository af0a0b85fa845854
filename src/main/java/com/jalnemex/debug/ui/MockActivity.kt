/*
 * Presents a debug menu whose three buttons each open a mock screen, for system APIs, network and
 * app-to-app calls. Every launch goes through startActivityHooked. That helper first reports the
 * call to the Helios hook's preInvoke. If the hook intercepts, no activity starts. Otherwise the
 * real startActivity runs. In both cases postInvoke follows, and its last flag tells whether the
 * real call ran.
 */
package com.jalnemex.debug.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.jalnemex.debug.R

class MockActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sandbox_activity_mock)
        // init must run after setContentView, because its findViewById lookups need the inflated
        // layout.
        init()
    }

    private fun init() {
        // The three listeners differ only in the target activity class, and each passes the same
        // _pnsPageId string to the hook.
        findViewById<Button>(R.id.btn_mock_system_api).setOnClickListener {
            startActivityHooked(
                this@MockActivity,
                Intent(this@MockActivity, SystemAPIMockActivity::class.java),
                "dzBzEg0oXd+SUVIjUBXKc3tI4Sq223SQ/nXJfGbx"
            )
        }
        findViewById<Button>(R.id.btn_mock_network).setOnClickListener {
            startActivityHooked(
                this@MockActivity,
                Intent(this@MockActivity, NetworkMockActivity::class.java),
                "dzBzEg0oXd+SUVIjUBXKc3tI4Sq223SQ/nXJfGbx"
            )
        }
        findViewById<Button>(R.id.btn_mock_app2app).setOnClickListener {
            startActivityHooked(
                this@MockActivity,
                Intent(this@MockActivity, App2AppMockActivity::class.java),
                "dzBzEg0oXd+SUVIjUBXKc3tI4Sq223SQ/nXJfGbx"
            )
        }
    }

    companion object {
        const val _pnsPageId = "KyohZyAhKjBiLSoxPSJiHELIOSPCZ9BSovIg4wPCw6IDsq"

        // Starts the activity through the Helios hook, which may intercept the call.
        @JvmStatic
        private fun startActivityHooked(activity: MockActivity, intent: Intent, _pnsPageId: String) {
            val heliosApiHook = HeliosApiHook()
            // The intent is the call's single argument, matching the "(Landroid/content/Intent;)V"
            // descriptor given in ExtraInfo.
            val objects = arrayOf<Any>(intent)
            val extraInfo = ExtraInfo(
                false,
                "(Landroid/content/Intent;)V",
                _pnsPageId
            )
            val result = heliosApiHook.preInvoke(
                11098,
                "com/jalnemex/debug/ui/MockActivity",
                "startActivity",
                activity,
                objects,
                "void",
                extraInfo
            )
            // Intercepted: the intent is never started, and postInvoke receives false.
            if (result.isIntercept) {
                heliosApiHook.postInvoke(
                    null,
                    11098,
                    "com/jalnemex/debug/ui/MockActivity",
                    "startActivity",
                    activity,
                    objects,
                    extraInfo,
                    false
                )
            } else {
                activity.startActivity(intent)
                // Reached only after the real start, so postInvoke receives true here.
                heliosApiHook.postInvoke(
                    null,
                    11098,
                    "com/jalnemex/debug/ui/MockActivity",
                    "startActivity",
                    activity,
                    objects,
                    extraInfo,
                    true
                )
            }
        }
    }
}
