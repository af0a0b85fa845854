/*
 * Builds the sandbox debug menu. Three buttons open the mock, record/replay and cost screens. A
 * text view shows the SDK's version, state, interceptor switch, rule hash, experiment group and
 * store region, along with the host app's info and the device.
 */
package com.jalnemex.debug.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.jalnemex.core.TTKOrbu
import com.jalnemex.debug.SandboxTestManager
import com.jalnemex.debug.databinding.SandboxActivityEntryBinding

/**
 * The sandbox debug menu: mock screens, record/replay of test cases, the cost test, and the SDK's
 * and app's info.
 */
class EntryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = SandboxActivityEntryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The mock and test-case screens open through SandboxTestManager, while the cost screen is
        // started here directly.
        binding.btnMock.setOnClickListener {
            SandboxTestManager.goToMockActivity(this)
        }
        binding.btnRecordReplay.setOnClickListener {
            SandboxTestManager.goToTestCaseActivity(this)
        }
        binding.btnTestCost.setOnClickListener {
            startActivity(Intent(this, TestCostActivity::class.java))
        }

        // The info is read once in onCreate, so later changes to the SDK state show only after the
        // activity is created again.
        val appInfo = SandboxTestManager.getAPPInfo()
        binding.tvSdkInfo.text = "orbu sdk version: ${TTKOrbu.getOrbuSDKVersion()}\n" +
                "orbu state: ${TTKOrbu.getCurOrbuState()} (${TTKOrbu.getCurOrbuInternalState()})\n" +
                "interceptor enabled: ${TTKOrbu.enableInterceptor()}\n" +
                "rule hash: ${TTKOrbu.getRuleHash()}\n" +
                "experiment group: ${TTKOrbu.getExperimentGroup()}\n" +
                "store region: ${TTKOrbu.getStoreRegion()}\n" +
                "app: ${appInfo.appName} ${appInfo.appVersion} (id ${appInfo.appID}, channel ${appInfo.appChannel})\n" +
                "device id: ${SandboxTestManager.deviceID()}\n" +
                "android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
    }
}
