package com.bytedance.bpea.core.abnormal

import com.bytedance.bpea.basics.CertContext
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Which action a checker's failure code leads to. The BPEA settings
 * (`{"abnormal_handler": {checkerName: {code | "default": "IGNORE|WARNING|ERROR"}}}`) come
 * first, then the defaults the checkers registered; null leaves the choice to the caller.
 */
object AbnormalCertHandlerCenter {

    private val defaults = ConcurrentHashMap<String, MutableMap<String, AbnormalHandleAction>>()

    @Volatile
    private var settings: JsonObject? = null

    fun updateSettings(bpeaSettings: JsonObject?) {
        settings = bpeaSettings?.getAsJsonObject("abnormal_handler")
    }

    /**
     * Registers the default action of [checkerName] for [code], or for all its codes when code
     * is null.
     */
    @JvmOverloads
    fun registerDefault(checkerName: String, action: AbnormalHandleAction, code: Int? = null) {
        defaults.getOrPut(checkerName) { ConcurrentHashMap() }[code?.toString() ?: KEY_DEFAULT] = action
    }

    fun getAction(context: CertContext, checkerName: String, code: Int): AbnormalHandleAction? {
        val configured = settings?.getAsJsonObject(checkerName)?.let {
            (it.get(code.toString()) ?: it.get(KEY_DEFAULT))?.asString
        }
        configured?.let { name ->
            return AbnormalHandleAction.values().firstOrNull { it.name == name }
        }
        val byChecker = defaults[checkerName] ?: return null
        return byChecker[code.toString()] ?: byChecker[KEY_DEFAULT]
    }

    private const val KEY_DEFAULT = "default"
}
