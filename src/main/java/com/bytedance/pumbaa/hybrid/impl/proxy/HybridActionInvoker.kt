/*
 * Routes the static hook's callbacks into the hybrid hook service, which is looked up on every
 * call. For JSI calls, preInvoke builds a meta triple, stores it in the call's ExtraInfo and asks
 * the dispatcher whether to stop the call. postInvoke reads that triple back to report the
 * returned value.
 */
package com.bytedance.pumbaa.hybrid.impl.proxy

import com.bytedance.helios.statichook.api.ActionInvoker
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.Result
import com.bytedance.pumbaa.hybrid.api.IHybridHookService
import com.bytedance.pumbaa.hybrid.impl.HybridHookServiceImpl
import com.lynx.react.bridge.Callback
import com.ss.android.ugc.aweme.framework.services.ServiceManager

/**
 * Static-hook action for the hybrid ("hb") API ids: JSI bridge methods of WebView interfaces and
 * Lynx modules (300001, 300002: params before the call, the returned value after it), Lynx
 * callbacks (300003) and Lynx page starts (300004). A bridge method is named by the hooked class,
 * member and JVM descriptor (given as returnType).
 */
class HybridActionInvoker : ActionInvoker {

    companion object {
        const val ID_JSI_INVOKE = 300001
        const val ID_JSI_RETURN = 300002
        const val ID_LYNX_CALLBACK = 300003
        const val ID_LYNX_PAGE_START = 300004
        private const val KEY_META = "hybrid_meta"
    }

    private val service: HybridHookServiceImpl?
        get() = ServiceManager.get().getService(IHybridHookService::class.java) as? HybridHookServiceImpl

    override fun preInvoke(
        id: Int, className: String?, memberName: String?, thisOrClass: Any?,
        parameters: Array<Any?>?, returnType: String?, extraInfo: ExtraInfo?
    ): Result {
        // Unless the registered service is a HybridHookServiceImpl, every hook passes through as
        // Result(false, null).
        val service = service ?: return Result(false, null)
        when (id) {
            ID_JSI_INVOKE, ID_JSI_RETURN -> {
                // A missing name, or a returnType that does not start with "(", yields no meta,
                // and the call passes through unreported.
                val meta = metaInfo(className, memberName, returnType) ?: return Result(false, null)
                // Saved here so postInvoke can reuse the same triple. With a null extraInfo,
                // postInvoke finds nothing and skips the return report.
                extraInfo?.addExtra(KEY_META, meta)
                if (service.dispatcher.onInvoke(thisOrClass, meta, parameters ?: emptyArray())) {
                    return Result(true, null)
                }
            }
            ID_LYNX_CALLBACK -> service.dispatcher.onLynxCallback(thisOrClass as? Callback, parameters ?: emptyArray())
            ID_LYNX_PAGE_START -> service.onHybridPageStart(parameters?.firstOrNull() as? String, null, "LYNX")
        }
        return Result(false, null)
    }

    override fun postInvoke(
        id: Int, className: String?, memberName: String?, thisOrClass: Any?,
        parameters: Array<Any?>?, result: Any?, extraInfo: ExtraInfo?, isOriginalCalled: Boolean
    ) {
        if (id != ID_JSI_INVOKE && id != ID_JSI_RETURN) return
        // The meta comes back as an untyped array, so each element is turned back into a String.
        val meta = extraInfo?.getExtra(KEY_META, null) as? Array<*> ?: return
        service?.dispatcher?.onReturn(thisOrClass, result, meta.map { it.toString() }.toTypedArray())
    }

    private fun metaInfo(className: String?, memberName: String?, desc: String?): Array<String>? {
        if (className == null || memberName == null || desc == null || !desc.startsWith("(")) return null
        // Dots become slashes, so "a.b.C" with "run" and "(I)V" gives ["a/b/C", "run", "(I)V"].
        return arrayOf(className.replace('.', '/'), memberName, desc)
    }
}
