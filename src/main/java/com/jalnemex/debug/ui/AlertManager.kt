/*
 * Decides, for each request event or native network event, whether to show a debug dialog and
 * which one. Callers set shared state beforehand: the current Activity (held weakly), a
 * channel-to-owner map that enables validation-error dialogs, and a dfid block config whose
 * channel names are cached in a list. A blocked response on a configured channel gets the
 * validation dialog on the UI thread, gated by the canShowDialog flag. Otherwise, a dfid missing
 * from the allowed list on a block channel gets a templated illegal-dfid dialog with call-site
 * details.
 */
package com.jalnemex.debug.ui

import android.app.Activity
import android.util.Log
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.pumbaa.core.event.ContextType
import com.bytedance.pumbaa.core.event.ContextValue
import com.bytedance.pumbaa.core.event.signal.DirectValue
import com.bytedance.pumbaa.core.event.IContextInfo
import com.bytedance.pumbaa.bpea.adapter.BPEAMonitorInfo
import com.bytedance.pumbaa.bpea.adapter.BPEAMonitorTransform
import com.bytedance.pumbaa.offline.base.dialog.PumbaaOfflineDialog2
import com.bytedance.pumbaa.offline.base.dialog.actions.RegisteredDialogActions
import com.bytedance.pumbaa.core.event.PrivacyEvent
import com.google.gson.JsonObject
import com.jalnemex.core.adapter.TTKResponse
import com.jalnemex.core.adapter.getStatusCode
import com.jalnemex.core.adapter.isBlock
import com.jalnemex.core.api.ITTKOrbuRequest
import com.jalnemex.core.api.ITTKOrbuRequestPayload
import com.jalnemex.core.utils.dataFlowId2Hex
import com.jalnemex.debug.DfidBlockConfig
import com.jalnemex.debug.limitTextLength
import com.jalnemex.debug.logE
import com.jalnemex.debug.logW
import ttp.orbu.sdk.Channel
import java.lang.ref.WeakReference

object AlertManager {
    /**
     * Held weakly so a finished Activity can be collected; once it is gone getCurrentActivity
     * returns null and validation dialogs are silently dropped.
     */
    private var currentActivityHolder: WeakReference<Activity>? = null
    private var configMap: Map<String, String>? = null
    private var dfidBlockConfig: DfidBlockConfig? = null
    private var dfidBlockChannelList: List<String>? = null

    fun setCurrentActivity(activity: Activity) {
        currentActivityHolder = WeakReference(activity)
    }

    fun getCurrentActivity(): Activity? {
        return currentActivityHolder?.get()
    }

    fun setAlertConfig(config: Map<String, String>?) {
        configMap = config
    }

    fun setDfidBlockConfig(config: DfidBlockConfig?) {
        this.dfidBlockConfig = config
        // Caches only the channel names so the membership test in isNeedShowIllegalDFIDAlert needs
        // no mapping per event; a null config clears both fields.
        dfidBlockChannelList = config?.blockChannelList?.map { it.channel }
    }

    /**
     * Read only by the validation-error path; the illegal-dfid path does not consult it.
     */
    private var canShowDialog = true

    fun getCanShowDialog() = canShowDialog

    fun setCanShowDialog(value: Boolean) {
        canShowDialog = value
    }

    fun <T : ITTKOrbuRequestPayload> onEvent(request: ITTKOrbuRequest<out T>, response: TTKResponse?) {
        val dfid = request.metadata()["x-tt-dataflow-id"]
        val dfidHex = dataFlowId2Hex(dfid)
        val channel = request.channel().name
        // The two dialogs exclude each other: a blocked response on a channel keyed in configMap
        // takes the validation path, and only otherwise is the dfid checked against the allowed
        // list.
        if (response.isBlock() && isNeedShowValidationErrorAlert(request.channel().name)) {
            showValidationErrorDialog(
                dfid = dfidHex,
                apiName = request.payload().toString(),
                errorCode = response.getStatusCode(),
                channel = channel
            )
        } else if (isNeedShowIllegalDFIDAlert(dfidHex, channel)) {
            showIllegalDFIDAlert(dfid = dfidHex, channel = channel, payload = request.payload().toString())
        }
    }

    fun onNativeNetworkEvent(
        method: String?,
        url: String?,
        dfid: String?,
        status: Int,
        isHardBlockMode: Boolean,
        isBlocked: Boolean
    ) {
        val dfidHex = dataFlowId2Hex(dfid)
        val channel = Channel.NETWORK.name
        // Same branching as onEvent, with the channel fixed to NETWORK and the URL standing in for
        // both the API name and the payload.
        if (isBlocked && isNeedShowValidationErrorAlert(channel)) {
            showValidationErrorDialog(
                dfid = dfidHex,
                apiName = url,
                errorCode = status,
                channel = channel
            )
        } else if (isNeedShowIllegalDFIDAlert(dfidHex, channel)) {
            showIllegalDFIDAlert(dfid = dfidHex, channel = channel, payload = url)
        }
    }

    private fun isNeedShowValidationErrorAlert(channel: String): Boolean {
        // A channel is enabled just by being a key in configMap; its value is used later only as
        // the owner contact shown in the dialog.
        return configMap?.containsKey(channel) == true && getCanShowDialog()
    }

    private fun isNeedShowIllegalDFIDAlert(dfid: String?, channel: String): Boolean {
        val whiteList = dfidBlockConfig?.allowedDfidList
        if (whiteList.isNullOrEmpty()) return false
        val blackList = dfidBlockConfig?.blockChannelList
        if (blackList.isNullOrEmpty()) return false
        val isBlockChannel = dfidBlockChannelList?.contains(channel) ?: false
        if (!isBlockChannel) return false
        // Alerts when no allowed entry matches the dfid ignoring case, e.g. allowed ["AB"] with
        // dfid "ab" gives false and with "cd" gives true; a null dfid equals no entry, so on a
        // block channel it always alerts.
        return dfidBlockConfig?.allowedDfidList?.none { it.equals(dfid, ignoreCase = true) } ?: false
    }

    private fun showIllegalDFIDAlert(dfid: String?, channel: String, payload: String?) {
        try {
            // Looked up again from the full config because the dialog needs the owner, title and
            // topic fields, not just the channel name.
            val channelConfig = dfidBlockConfig?.blockChannelList?.find { it.channel == channel }
            if (channelConfig == null) {
                logE("AlertManager", "channel config is null, channel: $channel")
                return
            }
            val monitorInfo: BPEAMonitorInfo? =
                BPEAMonitorTransform.bpeaMonitorInfoHolder.get()
            val cert = monitorInfo?.certContext?.cert?.certToken()
            // Created only to capture the current stack for the call-site search, the log and the
            // event; it is never thrown.
            val traceString = Throwable()

            // First stack frame whose class matches none of the ignored prefixes
            val filterFrame = traceString.stackTrace
                .firstOrNull { frame ->
                    dfidBlockConfig?.ignoreStackPrefix?.none { frame.className.startsWith(it) } ?: false
                } ?.className ?: "Unknown"
            // With a null ignoreStackPrefix no frame passes, so the call site is "Unknown"; with
            // an empty list the first frame, this method itself, is taken.
            logW("AlertManager", "showIllegalDFIDAlert callSite:$filterFrame", traceString)

            val dialogContent = """
                 DFID:  $dfid
                 channel:  $channel
                 payload:  ${payload?.limitTextLength(100)}
                 onCall:  ${channelConfig.owner}
                 doc: https://docs.example/docx/sandbox-dfid-guide
             """.trimIndent()

            val dialogTitle = channelConfig.dialogTitle ?: "Illegal DFID"
            val param = JsonObject().apply {
                // Joins dfid, cert token and call site into one key for the create_group action; a
                // null dfid or cert appears as the text "null".
                addProperty("unique_value", "${dfid}_${cert}_$filterFrame")
            }
            // The !! throws when no create_group action is registered; the catch below turns that
            // into a log line and no dialog is shown.
            val action = RegisteredDialogActions.getAction("create_group", param)!!
            PumbaaOfflineDialog2.showTemplateWithRegisteredActions(
                dialogTitle,
                dialogContent,
                PrivacyEvent("sandbox_$channel", "illegal_dfid").apply {
                    addCallSiteInfo("dfid", DirectValue(ContextType.String, dfid))
                    addCallSiteInfo("channel", DirectValue(ContextType.String, channel))
                    addCallSiteInfo("onCall", DirectValue(ContextType.String, channelConfig.owner))
                    addCallSiteInfo("payload", DirectValue(ContextType.String, payload))
                    addCallSiteInfo("cert", DirectValue(ContextType.String, cert))
                    addCallSiteInfo("callSite", DirectValue(ContextType.String, filterFrame))
                    addCallSiteInfo("stack", DirectValue(ContextType.String, traceString.stackTraceToString()))
                }.contextInfo(),
                mapOf(
                    "topic_id" to channelConfig.dialogTopicId.toString(),
                    "topic_name" to channelConfig.dialogTopicName
                ),
                mutableSetOf(action)
            )
            logE("AlertManager", "illegal dfid: $dfid channel: $channel cert: $cert callSite: $filterFrame")
        } catch (e: Throwable) {
            Log.e("AlertManager", "showIllegalDFIDAlert error", e)
        }
    }

    /**
     * Context holder that wraps plain strings as string-typed DirectValues; keys() hands out the
     * live key set of infoMap.
     */
    class AlertChatGroupInfo : IContextInfo {
        val infoMap = mutableMapOf<String, ContextValue>()

        override fun keys(): Set<String> {
            return infoMap.keys
        }

        override fun query(key: String): ContextValue? {
            return infoMap[key]
        }

        fun add(key: String, value: String) {
            infoMap[key] = DirectValue(ContextType.String, value)
        }
    }

    private fun showValidationErrorDialog(dfid: String?, apiName: String?, errorCode: Int, channel: String) {
        // Nothing happens when no Activity is held; the dialog is built and shown on the UI thread
        // with that Activity as its context, and any failure there is swallowed.
        getCurrentActivity()?.apply {
            runOnUiThread {
                try {
                    val ownerEmail = configMap?.get(channel) ?: "sandbox.owner@mail.example"
                    showSandboxAlertDialog(
                        SandboxAlertDialog(
                            this,
                            SandboxAlertDialog.AlertInfo(dfid, channel, apiName, errorCode, ownerEmail)
                        ),
                        "dzBzEg0oXd+SUVIjUBXKc3tI7SmwwkG+63Lecnf6"
                    )
                } catch (e: Throwable) {
                    // Failures while showing the dialog are ignored
                }
            }
        }
    }

    // Shows the dialog unless the Helios API hook intercepts the call
    private fun showSandboxAlertDialog(dialog: SandboxAlertDialog, token: String) {
        // The dialog shows only when preInvoke reports no interception; no postInvoke call follows
        // either way.
        if (HeliosApiHook().preInvoke(
                300000,
                "com/jalnemex/debug/ui/SandboxAlertDialog",
                "show",
                dialog,
                arrayOfNulls<Any>(0),
                "void",
                ExtraInfo(false, "()V", token)
            ).isIntercept
        ) {
            return
        }
        dialog.show()
    }
}
