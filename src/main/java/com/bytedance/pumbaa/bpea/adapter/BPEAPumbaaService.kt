/*
 * Sets up BPEA when the Pumbaa registry calls init. It passes the host's debug flag, policy
 * decision and cert authorisation getter to BPEAManager, registers abnormal handlers for the cert
 * legality checker and applies the BPEA settings. It then installs the default-domain checker
 * pipeline and the event listeners. updateSettings reads the stored getter again, so it can be
 * called again later. The getter and the listener flags live in the companion, so every instance
 * shares them and each listener is added at most once per process.
 */
package com.bytedance.pumbaa.bpea.adapter

import com.bytedance.bpea.basics.CertContext
import com.bytedance.bpea.checker.legal.CertLegalChecker
import com.bytedance.bpea.core.BPEAManager
import com.bytedance.bpea.core.BPEASpace
import com.bytedance.bpea.core.abnormal.AbnormalCertHandlerCenter
import com.bytedance.bpea.core.abnormal.AbnormalHandleAction
import com.bytedance.bpea.core.checker.PipelineStrategyManager
import com.bytedance.bpea.core.event.EventCenter
import com.bytedance.bpea.core.event.EventLevel
import com.bytedance.pumbaa.base.AppInfo
import com.bytedance.pumbaa.base.CommonProxy
import com.bytedance.pumbaa.base.ICommonService
import com.bytedance.pumbaa.base.MixinModel
import com.bytedance.pumbaa.bpea.adapter.api.BPEAProxy
import com.bytedance.pumbaa.bpea.adapter.api.IBPEAPumbaaService
import com.google.gson.JsonObject
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Starts BPEA as a Pumbaa module: the policy decision and the cert authorisation info of the
 * host, the abnormal handling from the BPEA settings, the cert checker pipeline of the default
 * domain, and warnings/refusals reported to the host's event monitor.
 */
@ServiceImpl(service = [IBPEAPumbaaService::class, ICommonService::class])
class BPEAPumbaaService : IBPEAPumbaaService {

    override fun init(
        appInfo: AppInfo,
        proxy: MixinModel<CommonProxy, BPEAProxy>,
        settings: MixinModel<() -> JsonObject?, () -> JsonObject?>?,
        callback: Any?
    ) {
        val commonProxy = proxy.common
        val bpeaProxy = proxy.custom
        BPEAManager.setDebug(appInfo.isDebug)
        BPEAManager.setPolicyDecision(commonProxy?.policyDecision)
        // Wrapping the proxy's method in a lambda makes BPEAManager call it on each lookup.
        // Without a BPEA proxy the getter is null.
        BPEAManager.setCertAuthInfoGetter(bpeaProxy?.let { p -> { p.getCertAuthInfo() } })
        bpeaSettingsGetter = settings?.custom

        // The checker's default action is a warning. The two codes registered next, disabled and
        // not authorised, raise an error instead.
        AbnormalCertHandlerCenter.registerDefault(CertLegalChecker.NAME, AbnormalHandleAction.WARNING)
        AbnormalCertHandlerCenter.registerDefault(
            CertLegalChecker.NAME, AbnormalHandleAction.ERROR, CertLegalChecker.CODE_DISABLED
        )
        AbnormalCertHandlerCenter.registerDefault(
            CertLegalChecker.NAME, AbnormalHandleAction.ERROR, CertLegalChecker.CODE_NOT_AUTHORIZED
        )
        // This must follow the assignment of bpeaSettingsGetter above, because updateSettings
        // reads that field.
        updateSettings()

        val space = BPEASpace(CertContext.DEFAULT_DOMAIN)
        // The check and the registration share one lock, so concurrent inits of this service
        // cannot both register a pipeline for the default space.
        synchronized(PipelineStrategyManager) {
            if (!PipelineStrategyManager.getPipelines().containsKey(space)) {
                PipelineStrategyManager.registerPipeline(space, arrayOf(CertLegalChecker::class.java))
            }
        }

        // The per-thread monitor info listener is added even when the host gives no event monitor.
        if (monitorInfoListenerAdded.compareAndSet(false, true)) {
            EventCenter.addListener { event -> BPEAMonitorTransform.onEvent(event) }
        }
        // Without an event monitor, init returns before the flag is set. A later init that has a
        // monitor can still add the reporting listener.
        val monitor = commonProxy?.eventMonitor ?: return
        if (!monitorListenerAdded.compareAndSet(false, true)) return
        EventCenter.addListener { event ->
            if (event.eventLevel == EventLevel.INFO) return@addListener
            // Each event goes out as three JSON objects: its identifying fields, its cost in
            // microseconds, and its message.
            monitor.monitorEvent(
                SERVICE_NAME,
                JSONObject()
                    .put("event_type", event.type)
                    .put("level", event.eventLevel.name)
                    .put("status", event.status)
                    .put("entry_token", event.context.entryToken)
                    .put("api_id", event.context.apiId)
                    .put("cert_token", event.context.cert?.certToken()),
                JSONObject().put("cost_us", event.timeAnchor.costMicros),
                JSONObject().put("msg", event.msg)
            )
        }
    }

    override fun updateSettings() {
        AbnormalCertHandlerCenter.updateSettings(bpeaSettingsGetter?.invoke())
    }

    companion object {
        /** Shared by the registry's instances (single lookup and module set). */
        private var bpeaSettingsGetter: (() -> JsonObject?)? = null
        private val monitorInfoListenerAdded = AtomicBoolean(false)
        /**
         * Setting this once keeps repeated init calls from reporting each event more than once.
         */
        private val monitorListenerAdded = AtomicBoolean(false)

        const val SERVICE_NAME = "bpea_cert_check"
    }
}
