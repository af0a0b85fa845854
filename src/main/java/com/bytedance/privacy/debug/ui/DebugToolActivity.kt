/*
 * Hosts an in-app debug screen with two tabs that share one RecyclerView: a dispatch tab lists
 * network test actions and the current etag, and a sandbox tab shows the rule group, hard-blocked
 * channels and filterable DFID check records. onCreate wires the tab buttons, and each tab method
 * swaps the RecyclerView adapter and shows or hides the sandbox header. The sandbox tab registers
 * this activity with SandboxController, so later updates are re-read in onDataUpdate. Those
 * re-reads use the dfidRecordType filter, which the spinner, export and clear actions also share.
 * On API levels below Q, export first goes through a storage permission request.
 */
package com.bytedance.privacy.debug.ui

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.bpea.transmit.hook.HandlerHook
import com.bytedance.privacy.basics.isNotNullOrEmpty
import com.bytedance.privacy.debug.ComplianceDebugTool
import com.bytedance.privacy.debug.Utils
import com.bytedance.privacy.debug.sandbox.DFIDRecordType
import com.bytedance.privacy.debug.sandbox.SandboxController
import com.bytedance.privacy.debug.tool.R
import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.sandbox.SandboxManager
import com.jalnemex.debug.SandboxTestManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.system.exitProcess

import ttp.orbu.sdk.Channel

/**
 * Implements SandboxController.OnDataUpdateListener so the sandbox list can refresh itself, but
 * registration happens only inside initSandboxTab.
 */
class DebugToolActivity : AppCompatActivity(), SandboxController.OnDataUpdateListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var sandboxHeaderView: ViewGroup

    /**
     * The order must match the position branches in initDispatchTab and showUrlInputDialog. The
     * list keeps exactly five items across repeated tab switches because one element is removed
     * before one is added.
     */
    private val dispatchItems = mutableListOf("send OkHttp", "send UrlConnection", "send TTNet", "force use boot domain and exit", "placeholder")
    /**
     * This filter is shared by the spinner, export, clear and onDataUpdate, and it is reset to ALL
     * whenever the sandbox tab is rebuilt.
     */
    private var dfidRecordType: DFIDRecordType = DFIDRecordType.ALL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_debug_tool_activity)

        recyclerView = findViewById(R.id.debug_tool_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)

        sandboxHeaderView = findViewById(R.id.sandbox_header_view)

        // The dispatch tab is the default view, and the sandbox header stays hidden until the
        // sandbox button is pressed.
        initDispatchTab()

        // 数据合规配置
        findViewById<Button>(R.id.dispatch_button).apply {
            setOnClickListener {
                initDispatchTab()
            }
        }

        // 沙盒配置
        findViewById<Button>(R.id.sandbox_button).apply {
            // When the sandbox SDK is reported unavailable the button is gone, so initSandboxTab
            // cannot be reached from this screen.
            visibility = if (ComplianceDebugTool.sandboxSdkAvailable) View.VISIBLE else View.GONE
            setOnClickListener {
                initSandboxTab()
            }
        }

        // 关闭页面
        findViewById<Button>(R.id.close_button).apply {
            setOnClickListener {
                finish()
            }
        }
    }

    private fun initDispatchTab() {
        sandboxHeaderView.visibility = View.GONE
        // The last entry is replaced by the current etag line
        dispatchItems.removeAt(dispatchItems.lastIndex)
        // The etag is read fresh each time the tab is built, so clicking the dispatch button again
        // refreshes the shown value.
        val etag = DispatchManager.getCurrentTncEtag()
        dispatchItems.add("etag (click to copy): $etag")

        // Clicks are routed by position, not by text. The etag branch copies the value captured
        // when the adapter was built, which matches the displayed row until the tab is rebuilt.
        recyclerView.adapter = SimpleAdapter(dispatchItems) { position, _ ->
            when (position) {
                0 -> showUrlInputDialog(position)
                1 -> showUrlInputDialog(position)
                2 -> showUrlInputDialog(position)
                3 -> {
                    // The flag is written with apply, which completes asynchronously, and the
                    // process then exits one second later through delayKillProcess.
                    forceUseBootDomain()
                    delayKillProcess()
                }
                4 -> {
                    Utils.copyToClipboard(etag, this)
                    Utils.showToast(this, "Had copied to clipboard!")
                }
            }
        }
    }

    private fun forceUseBootDomain() {
        // When sp is null nothing is written and no error is raised, yet the caller still kills
        // the process afterwards.
        ComplianceDebugTool.sp?.edit()?.putBoolean("FORCE_USE_BOOT_DOMAIN", true)?.apply()
    }

    private fun delayKillProcess() {
        // The scope is not tied to the activity lifecycle, so the exit still happens after one
        // second even if the screen finishes first.
        CoroutineScope(Dispatchers.Main).launch {
            delay(1000)
            exitProcess(0)
        }
    }

    /**
     * Builds a dialog with a single field, where position chooses both the title label and the
     * Utils sender to call, using the same 0 to 2 mapping as the dispatch list.
     */
    private fun showUrlInputDialog(position: Int) {
        val input = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            setTextColor(Color.BLACK)
            setHintTextColor(Color.GRAY)
        }

        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(50, 20, 50, 10)
            addView(input)
        }

        val whichApi = when (position) {
            0 -> "OkHttp"
            1 -> "UrlConnection"
            2 -> "TTNet"
            else -> ""
        }

        val dialog = AlertDialog.Builder(this)
            .setTitle("send $whichApi request")
            .setView(container)
            .setPositiveButton("send") { dialog, _ ->
                val url = input.text.toString().trim()
                // When the trimmed URL is empty, only a toast is shown and no request is sent.
                if (url.isEmpty()) {
                    Utils.showToast(this, "send url: $url")
                } else {
                    when (position) {
                        0 -> Utils.sendOkHttp(url, this)
                        1 -> Utils.sendUrlConnection(url, this)
                        2 -> Utils.sendTTNet(url, this)
                    }
                }
                // The dialog is dismissed after the send call returns, whichever branch ran.
                dialog.dismiss()
            }
            .setNegativeButton("cancel") { dialog, _ -> dialog.dismiss() }
            .create()

        // Button colours are applied in the show listener, once the dialog's buttons exist; the ?.
        // calls tolerate a button that is not present.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(
                ContextCompat.getColor(this, android.R.color.holo_blue_dark)
            )
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(
                ContextCompat.getColor(this, android.R.color.holo_red_dark)
            )
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.setTextColor(
                ContextCompat.getColor(this, android.R.color.holo_green_dark)
            )
        }

        dialog.show()
    }

    /**
     * Rebuilds the header and the list every time the tab opens. Click listeners are replaced, not
     * stacked, because setOnClickListener keeps only the latest one.
     */
    private fun initSandboxTab() {
        sandboxHeaderView.visibility = View.VISIBLE
        sandboxHeaderView.findViewById<TextView>(R.id.pns_debug_tools).setOnClickListener {
            SandboxTestManager.goToEntryActivity(this)
        }

        val sandboxRuleGroupText = sandboxHeaderView.findViewById<TextView>(R.id.sandbox_rule_group)
        val ruleGroup = SandboxManager.getExperimentRuleGroup()
        // The rule group line is hidden when the value is null or empty.
        if (isNotNullOrEmpty(ruleGroup)) {
            sandboxRuleGroupText.visibility = View.VISIBLE
            sandboxRuleGroupText.text = "Rule Group: $ruleGroup"
        } else {
            sandboxRuleGroupText.visibility = View.GONE
        }

        val sandboxBlockChannelsText = sandboxHeaderView.findViewById<TextView>(R.id.sandbox_block_channels)
        // The text comes from List.toString; for two channels it reads as Block Channels: [first,
        // second].
        val blockChannels = getHardBlockChannels()
        if (blockChannels.isNotEmpty()) {
            sandboxBlockChannelsText.visibility = View.VISIBLE
            sandboxBlockChannelsText.text = "Block Channels: $blockChannels"
        } else {
            sandboxBlockChannelsText.visibility = View.GONE
        }

        // This reset pairs with the spinner being set back to position 0 below, so the filter and
        // the selection agree.
        dfidRecordType = DFIDRecordType.ALL
        val exportButton = sandboxHeaderView.findViewById<TextView>(R.id.sandbox_record_export)
        exportButton.setTextColor(Color.BLUE)
        exportButton.setOnClickListener {
            // From Q onward export is called directly; earlier versions must first hold runtime
            // storage permissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                SandboxController.exportDFIDCheckRecord(this, dfidRecordType)
            } else {
                requestStoragePermission()
            }
        }

        val clearButton = sandboxHeaderView.findViewById<TextView>(R.id.sandbox_record_clear)
        clearButton.setTextColor(Color.BLUE)
        clearButton.setOnClickListener {
            SandboxController.clearDFIDCheckRecord(dfidRecordType)
        }

        recyclerView.adapter = SandboxRecordAdapter(SandboxController.getDFIDCheckRecords(dfidRecordType))
        // Once registered, onDataUpdate re-queries records with whatever filter is current at the
        // time it fires.
        SandboxController.setOnDataUpdateListener(this)

        val spinner = findViewById<Spinner>(R.id.sandbox_record_spinner)
        spinner.setSelection(0)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Position 0 maps to ALL, 1 maps to NETWORK, and any other index maps to API. Each
                // selection reloads records into the existing adapter instead of creating a new
                // one.
                when (position) {
                    0 -> {
                        dfidRecordType = DFIDRecordType.ALL
                    }
                    1 -> {
                        dfidRecordType = DFIDRecordType.NETWORK
                    }
                    else -> {
                        dfidRecordType = DFIDRecordType.API
                    }
                }
                (recyclerView.adapter as? SandboxRecordAdapter)?.updateRecords(SandboxController.getDFIDCheckRecords(dfidRecordType))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Scans every Channel value, keeps the ones the sandbox marks for hard block in enum order,
     * and returns an empty list when none match.
     */
    private fun getHardBlockChannels(): List<Channel> {
        val channels = mutableListOf<Channel>()
        for (channel in Channel.values()) {
            if (SandboxManager.isChannelNeedHardBlock(channel)) {
                channels.add(channel)
            }
        }
        return channels
    }

    override fun onDataUpdate() {
        // The refresh is posted through HandlerHook.viewPost on recyclerView, not run inline. When
        // the dispatch tab's adapter is showing, the safe cast yields null and the refresh is
        // skipped.
        HandlerHook.viewPost(recyclerView) {
            (recyclerView.adapter as? SandboxRecordAdapter)?.updateRecords(SandboxController.getDFIDCheckRecords(dfidRecordType))
        }
    }

    /**
     * onRequestPermissionsResult matches this code to recognise the storage request made here.
     */
    private val REQUEST_STORAGE_PERMISSION = 1001

    /**
     * Requests both read and write access if either is missing; when both are already granted, it
     * exports at once with the current filter.
     */
    fun requestStoragePermission() {
        val hasWritePermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        val hasReadPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        if (hasWritePermission != PackageManager.PERMISSION_GRANTED ||
            hasReadPermission != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                REQUEST_STORAGE_PERMISSION
            )
        } else {
            SandboxController.exportDFIDCheckRecord(this, dfidRecordType)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // Only the first result is checked, which is write access in the requested order. An
            // empty array, as returned for an interrupted request, falls through to the denial
            // toast.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SandboxController.exportDFIDCheckRecord(this, dfidRecordType)
            } else {
                Toast.makeText(this, "Denying permission will prevent the file from being exported", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * A plain text list adapter whose click callback receives the bound position and that row's
     * text.
     */
    class SimpleAdapter(
        private val items: List<String>,
        private val onItemClick: (position: Int, item: String) -> Unit
    ) : RecyclerView.Adapter<SimpleAdapter.ViewHolder>() {

        inner class ViewHolder(val textView: TextView) :
            RecyclerView.ViewHolder(textView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            /**
             * Row views are built in code with fixed single-line styling, so long labels such as
             * the etag line are cut off with a trailing ellipsis.
             */
            val textView = TextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setPadding(32, 32, 32, 32)
                textSize = 16f
                setTextColor(Color.BLACK)
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setSingleLine(true)
                gravity = Gravity.CENTER_VERTICAL
                background = context.getDrawable(android.R.drawable.list_selector_background)
            }
            return ViewHolder(textView)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.textView.text = items[position]
            // The listener is set again on every bind, so a recycled view reports the position it
            // currently shows.
            holder.textView.setOnClickListener {
                onItemClick(position, items[position])
            }
        }

        override fun getItemCount(): Int = items.size
    }
}
