package com.bytedance.pumbaa.offline.base.dialog.actions

import com.bytedance.pumbaa.core.event.IContextInfo
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

/**
 * A button of an offline dialog: its label and what it does with the event's context and the
 * parameters it was made with.
 */
class DialogAction(
    val name: String,
    val label: String,
    val param: JsonObject?,
    private val perform: (IContextInfo, JsonObject?) -> Unit
) {
    fun perform(contextInfo: IContextInfo) = perform(contextInfo, param)
}

/**
 * Dialog actions by name; a host registers what each name does.
 */
object RegisteredDialogActions {

    fun interface Factory {
        fun create(param: JsonObject): DialogAction
    }

    private val factories = ConcurrentHashMap<String, Factory>()

    @JvmStatic
    fun register(name: String, factory: Factory) {
        factories[name] = factory
    }

    /**
     * The action registered under name, made with param; null when none is registered.
     */
    @JvmStatic
    fun getAction(name: String, param: JsonObject): DialogAction? = factories[name]?.create(param)
}
