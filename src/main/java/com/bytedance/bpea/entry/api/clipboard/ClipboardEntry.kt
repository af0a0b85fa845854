/*
 * Wraps clipboard operations on both android.content.ClipboardManager and the deprecated
 * android.text.ClipboardManager as extension functions that each need a Cert. Every public
 * function builds a CertContext with buildClipboardContext, adds the JVM class name, method
 * descriptor and any arguments through addMethodParams, and then passes a lambda to
 * BaseAuthEntry.checkAndCall, returning whatever that call yields. Inside the lambda, a private
 * hooked helper first asks HeliosApiHook.preInvoke whether to intercept. If it does, the helper
 * reports postInvoke with false and returns the hook's value or nothing. Otherwise it calls the
 * real framework method and reports postInvoke with the actual result and true. No state lives
 * between calls, because each helper creates its own hook, argument array and ExtraInfo.
 */
package com.bytedance.bpea.entry.api.clipboard

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.text.ClipboardManager as OldClipboardManager
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.basics.CertContext
import com.bytedance.bpea.basics.EntryCategory
import com.bytedance.bpea.basics.addMethodParams
import com.bytedance.bpea.entry.common.BaseAuthEntry
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook

/**
 * The class has no instance members, so it only serves as the holder of the companion object
 * below.
 */
class ClipboardEntry {

    companion object {
        /**
         * Every CertContext built here carries this single value in its dataTypes array, whatever
         * the operation.
         */
        const val CLIPBOARD_DATATYPE = "clipboard"
        /**
         * These strings become the entryToken of the context. The new and the deprecated manager
         * share SET_TEXT, GET_TEXT and IS_CLIPBOARD_HAS_TEXT, so those overloads differ only in
         * the class name given to addMethodParams.
         */
        const val SET_PRIMARY_CLIP = "clipboard_setClip"
        const val GET_PRIMARY_CLIP = "clipboard_getClip"
        const val GET_CLIPBOARD_DESCRIPTION = "clipboard_getDescription"
        const val HAS_PRIMARY_CLIP = "clipboard_hasClip"
        const val CLEAR_CLIPBOARD = "clipboard_clear"
        const val ADD_PRIMARY_CLIP_CHANGED_LISTENER = "clipboard_addListener"
        const val REMOVE_PRIMARY_CLIP_CHANGED_LISTENER = "clipboard_removeListener"
        const val SET_TEXT = "clipboard_setText"
        const val GET_TEXT = "clipboard_getText"
        const val IS_CLIPBOARD_HAS_TEXT = "clipboard_hasText"

        /**
         * JVM internal class name with slashes, not dots. It is sent both as fullClsName to
         * addMethodParams and as the class identifier to Helios.
         */
        private const val CLASS_NAME_IDENTIFIER = "android/content/ClipboardManager"
        // OldClipboard
        private const val CLASS_IDENTIFIER_OLD_CLIPBOARD = "android/text/ClipboardManager"

        /**
         * These ids go into the CertContext as apiId. Most hooked helpers also pass the same
         * constant to preInvoke and postInvoke, so changing one value changes both reports. The
         * setText and getText helpers pass their own literal ids instead.
         */
        const val CLEAR_CLIPBOARD_API = 101800
        const val ADD_PRIMARY_CLIP_CHANGED_LISTENER_API = 101801
        const val REMOVE_PRIMARY_CLIP_CHANGED_LISTENER_API = 101802
        const val GET_PRIMARY_CLIP_API = 101803
        const val GET_TEXT_API = 101804
        const val HAS_PRIMARY_CLIP_API = 101805
        const val IS_CLIPBOARD_HAS_TEXT_API = 101806
        const val SET_PRIMARY_CLIP_API = 101807
        const val SET_TEXT_API = 101808
        const val GET_CLIPBOARD_DESCRIPTION_API = 101809

        /**
         * Records the text under the key "text", so whatever reads the method params sees the
         * exact CharSequence that will be written.
         */
        @JvmStatic
        @Throws(BPEAException::class)
        fun ClipboardManager.setText(text: CharSequence, cert: Cert) {
            // apply lets addMethodParams fill in the freshly built context, passed as this, before
            // it reaches checkAndCall. The params are therefore already attached when the check
            // runs.
            val context = buildClipboardContext(cert, SET_TEXT, SET_TEXT_API).apply {
                addMethodParams(
                    context = this,
                    fullClsName = CLASS_NAME_IDENTIFIER,
                    fullDesc = "setText(Ljava/lang/CharSequence;)V",
                    params = mapOf(
                        "text" to text,
                    ),
                )
            }
            BaseAuthEntry.checkAndCall(context) {
                // The fixed token string is forwarded unchanged into ExtraInfo. The same literal
                // appears in every wrapper in this object.
                hookedSetText(this@setText, text, "dzBzEgAjS8/YVFkiQFyGdpIIcIGkM9tlnBcBz8JkXrAtFXsnJybJeJigztXwC0CupshpRkc=")
            }
        }

        @JvmStatic
        @Throws(BPEAException::class)
        fun ClipboardManager.getText(cert: Cert): CharSequence? {
            val context = buildClipboardContext(cert, GET_TEXT, GET_TEXT_API).apply {
                addMethodParams(
                    context = this,
                    fullClsName = CLASS_NAME_IDENTIFIER,
                    fullDesc = "getText()Ljava/lang/CharSequence;",
                )
            }
            return BaseAuthEntry.checkAndCall(context) {
                hookedGetText(this@getText, "dzBzEgAjS8/YVFkiQFyGdpIIcIGkM9tlnBcBz8JkXrAtFXsnJybJeJigztXwC0CupshpRkc=")
            }
        }

        @JvmStatic
        @Throws(BPEAException::class)
        fun ClipboardManager.hasText(cert: Cert): Boolean {
            // Unlike the setters, no params map is attached, because hasText takes no arguments;
            // only the class and descriptor are recorded.
            val context = buildClipboardContext(cert, IS_CLIPBOARD_HAS_TEXT, IS_CLIPBOARD_HAS_TEXT_API).apply {
                addMethodParams(
                    context = this,
                    fullClsName = CLASS_NAME_IDENTIFIER,
                    fullDesc = "hasText()Z",
                )
            }
            return BaseAuthEntry.checkAndCall(context) {
                hookedHasText(this@hasText, "dzBzEgAjS8/YVFkiQFyGdpIIcIGkM9tlnBcBz8JkXrAtFXsnJybJeJigztXwC0CupshpRkc=")
            }
        }

        @JvmStatic
        @Throws(BPEAException::class)
        fun ClipboardManager.setPrimaryClip(clipData: ClipData, cert: Cert) {
            val context = buildClipboardContext(cert, SET_PRIMARY_CLIP, SET_PRIMARY_CLIP_API).apply {
                addMethodParams(
                    context = this,
                    fullClsName = CLASS_NAME_IDENTIFIER,
                    fullDesc = "setPrimaryClip(Landroid/content/ClipData;)V",
                    params = mapOf(
                        "clipData" to clipData,
                    ),
                )
            }
            BaseAuthEntry.checkAndCall(context) {
                hookedSetPrimaryClip(this@setPrimaryClip, clipData, "dzBzEgAjS8/YVFkiQFyGdpIIcIGkM9tlnBcBz8JkXrAtFXsnJybJeJigztXwC0CupshpRkc=")
            }
        }

        @JvmStatic
        @Throws(BPEAException::class)
        fun ClipboardManager.getPrimaryClip(cert: Cert): ClipData? {
            val context = buildClipboardContext(cert, GET_PRIMARY_CLIP, GET_PRIMARY_CLIP_API).apply {
                addMethodParams(
                    context = this,
                    fullClsName = CLASS_NAME_IDENTIFIER,
                    fullDesc = "getPrimaryClip()Landroid/content/ClipData;",
                )
            }
            return BaseAuthEntry.checkAndCall(context) {
                hookedGetPrimaryClip(this@getPrimaryClip, "dzBzEgAjS8/YVFkiQFyGdpIIcIGkM9tlnBcBz8JkXrAtFXsnJybJeJigztXwC0CupshpRkc=")
            }
        }

        @JvmStatic
        @Throws(BPEAException::class)
        fun ClipboardManager.clearPrimaryClip(cert: Cert) {
            val context = buildClipboardContext(cert, CLEAR_CLIPBOARD, CLEAR_CLIPBOARD_API).apply {
                addMethodParams(
                    context = this,
                    fullClsName = CLASS_NAME_IDENTIFIER,
                    fullDesc = "clearPrimaryClip()V",
                )
            }
            BaseAuthEntry.checkAndCall(context) {
                hookedClearPrimaryClip(this@clearPrimaryClip, "dzBzEgAjS8/YVFkiQFyGdpIIcIGkM9tlnBcBz8JkXrAtFXsnJybJeJigztXwC0CupshpRkc=")
            }
        }

        @JvmStatic
        @Throws(BPEAException::class)
        fun ClipboardManager.getPrimaryClipDescription(cert: Cert): ClipDescription? {
            val context = buildClipboardContext(cert, GET_CLIPBOARD_DESCRIPTION, GET_CLIPBOARD_DESCRIPTION_API).apply {
                addMethodParams(
                    context = this,
                    fullClsName = CLASS_NAME_IDENTIFIER,
                    fullDesc = "getPrimaryClipDescription()Landroid/content/ClipDescription;",
                )
            }
            return BaseAuthEntry.checkAndCall(context) {
                hookedGetPrimaryClipDescription(this@getPrimaryClipDescription, "dzBzEgAjS8/YVFkiQFyGdpIIcIGkM9tlnBcBz8JkXrAtFXsnJybJeJigztXwC0CupshpRkc=")
            }
        }

        @JvmStatic
        @Throws(BPEAException::class)
        fun ClipboardManager.hasPrimaryClip(cert: Cert): Boolean {
            val context = buildClipboardContext(cert, HAS_PRIMARY_CLIP, HAS_PRIMARY_CLIP_API).apply {
                addMethodParams(
                    context = this,
                    fullClsName = CLASS_NAME_IDENTIFIER,
                    fullDesc = "hasPrimaryClip()Z",
                )
            }
            return BaseAuthEntry.checkAndCall(context) {
                hookedHasPrimaryClip(this@hasPrimaryClip, "dzBzEgAjS8/YVFkiQFyGdpIIcIGkM9tlnBcBz8JkXrAtFXsnJybJeJigztXwC0CupshpRkc=")
            }
        }

        @JvmStatic
        @Throws(BPEAException::class)
        fun ClipboardManager.addPrimaryClipChangedListener(
            listener: ClipboardManager.OnPrimaryClipChangedListener,
            cert: Cert,
        ) {
            // The listener object is recorded as a parameter. Removal through the matching
            // function below only takes effect for that same instance.
            val context = buildClipboardContext(cert, ADD_PRIMARY_CLIP_CHANGED_LISTENER, ADD_PRIMARY_CLIP_CHANGED_LISTENER_API).apply {
                addMethodParams(
                    context = this,
                    fullClsName = CLASS_NAME_IDENTIFIER,
                    fullDesc = "addPrimaryClipChangedListener(Landroid/content/ClipboardManager\$OnPrimaryClipChangedListener;)V",
                    params = mapOf(
                        "listener" to listener,
                    ),
                )
            }
            BaseAuthEntry.checkAndCall(context) {
                hookedAddPrimaryClipChangedListener(this@addPrimaryClipChangedListener, listener, "dzBzEgAjS8/YVFkiQFyGdpIIcIGkM9tlnBcBz8JkXrAtFXsnJybJeJigztXwC0CupshpRkc=")
            }
        }

        @JvmStatic
        @Throws(BPEAException::class)
        fun ClipboardManager.removePrimaryClipChangedListener(
            listener: ClipboardManager.OnPrimaryClipChangedListener,
            cert: Cert,
        ) {
            // Mirrors the add path, with its own token and api id, so additions and removals are
            // reported apart.
            val context = buildClipboardContext(cert, REMOVE_PRIMARY_CLIP_CHANGED_LISTENER, REMOVE_PRIMARY_CLIP_CHANGED_LISTENER_API).apply {
                addMethodParams(
                    context = this,
                    fullClsName = CLASS_NAME_IDENTIFIER,
                    fullDesc = "removePrimaryClipChangedListener(Landroid/content/ClipboardManager\$OnPrimaryClipChangedListener;)V",
                    params = mapOf(
                        "listener" to listener,
                    ),
                )
            }
            BaseAuthEntry.checkAndCall(context) {
                hookedRemovePrimaryClipChangedListener(this@removePrimaryClipChangedListener, listener, "dzBzEgAjS8/YVFkiQFyGdpIIcIGkM9tlnBcBz8JkXrAtFXsnJybJeJigztXwC0CupshpRkc=")
            }
        }

        /**
         * Shares SET_TEXT and SET_TEXT_API with the new-manager setText. Only
         * CLASS_IDENTIFIER_OLD_CLIPBOARD in the params tells the two apart in the context.
         */
        @JvmStatic
        @Throws(BPEAException::class)
        @Deprecated("use android.content.ClipboardManager instead")
        fun OldClipboardManager.setText(text: CharSequence, cert: Cert) {
            val context = buildClipboardContext(cert, SET_TEXT, SET_TEXT_API).apply {
                addMethodParams(
                    context = this,
                    fullClsName = CLASS_IDENTIFIER_OLD_CLIPBOARD,
                    fullDesc = "setText(Ljava/lang/CharSequence;)V",
                    params = mapOf(
                        "text" to text,
                    ),
                )
            }
            BaseAuthEntry.checkAndCall(context) {
                hookedOldSetText(this@setText, text, "dzBzEgAjS8/YVFkiQFyGdpIIcIGkM9tlnBcBz8JkXrAtFXsnJybJeJigztXwC0CupshpRkc=")
            }
        }

        @JvmStatic
        @Throws(BPEAException::class)
        @Deprecated("use android.content.ClipboardManager instead")
        fun OldClipboardManager.getText(cert: Cert): CharSequence? {
            val context = buildClipboardContext(cert, GET_TEXT, GET_TEXT_API).apply {
                addMethodParams(
                    context = this,
                    fullClsName = CLASS_IDENTIFIER_OLD_CLIPBOARD,
                    fullDesc = "getText()Ljava/lang/CharSequence;",
                )
            }
            return BaseAuthEntry.checkAndCall(context) {
                hookedOldGetText(this@getText, "dzBzEgAjS8/YVFkiQFyGdpIIcIGkM9tlnBcBz8JkXrAtFXsnJybJeJigztXwC0CupshpRkc=")
            }
        }

        @JvmStatic
        @Throws(BPEAException::class)
        @Deprecated("use android.content.ClipboardManager instead")
        fun OldClipboardManager.hasText(cert: Cert): Boolean {
            // The context is built exactly like the new-manager hasText, apart from the class
            // name.
            val context = buildClipboardContext(cert, IS_CLIPBOARD_HAS_TEXT, IS_CLIPBOARD_HAS_TEXT_API).apply {
                addMethodParams(
                    context = this,
                    fullClsName = CLASS_IDENTIFIER_OLD_CLIPBOARD,
                    fullDesc = "hasText()Z",
                )
            }
            return BaseAuthEntry.checkAndCall(context) {
                // Kotlin resolves a member before an extension, so this calls the framework
                // OldClipboardManager.hasText() rather than recursing into this function. No
                // Helios pre- or post-call happens on this path.
                this@hasText.hasText()
            }
        }

        /**
         * Every entry uses the same data type, the BPEA_ENTRY category and behavior "Collect",
         * including the setters, clear and listener calls. Only the cert, entryToken and apiId
         * vary per call.
         */
        private fun buildClipboardContext(cert: Cert, entryToken: String, apiId: Int) = CertContext(
            cert = cert,
            entryToken = entryToken,
            dataTypes = arrayOf(CLIPBOARD_DATATYPE),
            entryCategory = EntryCategory.BPEA_ENTRY.type,
            behavior = "Collect",
            apiId = apiId,
        )

        // The helpers below route each clipboard call through Helios, which may intercept it.

        private fun hookedSetText(manager: ClipboardManager, text: CharSequence, token: String) {
            // A new hook object is created per invocation, so nothing carries over from one call
            // to the next.
            val hook = HeliosApiHook()
            // The argument array lists the wrapped method's parameters in order. The same array
            // instance goes to both preInvoke and postInvoke.
            val args = arrayOf<Any?>(text)
            // ExtraInfo holds the descriptor without the method name, plus the caller's token. The
            // method name is passed separately.
            val info = ExtraInfo(false, "(Ljava/lang/CharSequence;)V", token)
            // When preInvoke intercepts, the real setText is skipped. postInvoke still runs, with
            // a null result and false as its final flag, so every call gets a matching post
            // report.
            if (hook.preInvoke(2758, CLASS_NAME_IDENTIFIER, "setText", manager, args, "void", info).isIntercept()) {
                hook.postInvoke(null, 2758, CLASS_NAME_IDENTIFIER, "setText", manager, args, info, false)
                return
            }
            // The real write happens only on the non-intercepted path and is followed by
            // postInvoke with true.
            manager.setText(text)
            hook.postInvoke(null, 2758, CLASS_NAME_IDENTIFIER, "setText", manager, args, info, true)
        }

        private fun hookedGetText(manager: ClipboardManager, token: String): CharSequence? {
            val hook = HeliosApiHook()
            val args = arrayOf<Any?>()
            val info = ExtraInfo(false, "()Ljava/lang/CharSequence;", token)
            // The return type is named in Java form, here java.lang.CharSequence, while setters
            // pass "void" and boolean getters pass "boolean".
            val result = hook.preInvoke(2759, CLASS_NAME_IDENTIFIER, "getText", manager, args, "java.lang.CharSequence", info)
            if (result.isIntercept()) {
                hook.postInvoke(null, 2759, CLASS_NAME_IDENTIFIER, "getText", manager, args, info, false)
                // The intercepted value replaces the clipboard read. The nullable cast accepts
                // null, but any non-CharSequence value throws ClassCastException.
                return result.returnValue as CharSequence?
            }
            // Kotlin property syntax for ClipboardManager.getText(). The value is reported to
            // postInvoke before it is returned, so the hook sees exactly what the caller gets.
            val text = manager.text
            hook.postInvoke(text, 2759, CLASS_NAME_IDENTIFIER, "getText", manager, args, info, true)
            return text
        }

        private fun hookedHasText(manager: ClipboardManager, token: String): Boolean {
            val hook = HeliosApiHook()
            val args = arrayOf<Any?>()
            val info = ExtraInfo(false, "()Z", token)
            // Here the api id constant, not a literal, is the Helios id, so this matches
            // IS_CLIPBOARD_HAS_TEXT_API in the CertContext.
            val result = hook.preInvoke(IS_CLIPBOARD_HAS_TEXT_API, CLASS_NAME_IDENTIFIER, "hasText", manager, args, "boolean", info)
            if (result.isIntercept()) {
                hook.postInvoke(null, IS_CLIPBOARD_HAS_TEXT_API, CLASS_NAME_IDENTIFIER, "hasText", manager, args, info, false)
                // This is a non-null cast, so a null or non-Boolean returnValue from an
                // intercepting hook makes this throw instead of returning false.
                return result.returnValue as Boolean
            }
            // Calls the framework hasText(), which the platform marks deprecated, on the new
            // manager.
            val hasText = manager.hasText()
            hook.postInvoke(hasText, IS_CLIPBOARD_HAS_TEXT_API, CLASS_NAME_IDENTIFIER, "hasText", manager, args, info, true)
            return hasText
        }

        private fun hookedSetPrimaryClip(manager: ClipboardManager, clipData: ClipData, token: String) {
            val hook = HeliosApiHook()
            val args = arrayOf<Any?>(clipData)
            val info = ExtraInfo(false, "(Landroid/content/ClipData;)V", token)
            // Intercepting leaves the clipboard unchanged; the only visible effect is the
            // postInvoke report with false.
            if (hook.preInvoke(SET_PRIMARY_CLIP_API, CLASS_NAME_IDENTIFIER, "setPrimaryClip", manager, args, "void", info).isIntercept()) {
                hook.postInvoke(null, SET_PRIMARY_CLIP_API, CLASS_NAME_IDENTIFIER, "setPrimaryClip", manager, args, info, false)
                return
            }
            manager.setPrimaryClip(clipData)
            hook.postInvoke(null, SET_PRIMARY_CLIP_API, CLASS_NAME_IDENTIFIER, "setPrimaryClip", manager, args, info, true)
        }

        private fun hookedGetPrimaryClip(manager: ClipboardManager, token: String): ClipData? {
            val hook = HeliosApiHook()
            val args = arrayOf<Any?>()
            val info = ExtraInfo(false, "()Landroid/content/ClipData;", token)
            // The hook receives the Java type name android.content.ClipData, matching the
            // descriptor given in ExtraInfo.
            val result = hook.preInvoke(GET_PRIMARY_CLIP_API, CLASS_NAME_IDENTIFIER, "getPrimaryClip", manager, args, "android.content.ClipData", info)
            if (result.isIntercept()) {
                hook.postInvoke(null, GET_PRIMARY_CLIP_API, CLASS_NAME_IDENTIFIER, "getPrimaryClip", manager, args, info, false)
                return result.returnValue as ClipData?
            }
            // Kotlin property syntax for getPrimaryClip(). It may return null when the clipboard
            // is empty or the platform withholds the clip.
            val primaryClip = manager.primaryClip
            hook.postInvoke(primaryClip, GET_PRIMARY_CLIP_API, CLASS_NAME_IDENTIFIER, "getPrimaryClip", manager, args, info, true)
            return primaryClip
        }

        private fun hookedClearPrimaryClip(manager: ClipboardManager, token: String) {
            val hook = HeliosApiHook()
            val args = arrayOf<Any?>()
            val info = ExtraInfo(false, "()V", token)
            // When intercepted, the clipboard is not cleared, yet the caller sees a normal return.
            if (hook.preInvoke(CLEAR_CLIPBOARD_API, CLASS_NAME_IDENTIFIER, "clearPrimaryClip", manager, args, "void", info).isIntercept()) {
                hook.postInvoke(null, CLEAR_CLIPBOARD_API, CLASS_NAME_IDENTIFIER, "clearPrimaryClip", manager, args, info, false)
                return
            }
            manager.clearPrimaryClip()
            hook.postInvoke(null, CLEAR_CLIPBOARD_API, CLASS_NAME_IDENTIFIER, "clearPrimaryClip", manager, args, info, true)
        }

        private fun hookedGetPrimaryClipDescription(manager: ClipboardManager, token: String): ClipDescription? {
            val hook = HeliosApiHook()
            val args = arrayOf<Any?>()
            val info = ExtraInfo(false, "()Landroid/content/ClipDescription;", token)
            // Same pattern as hookedGetPrimaryClip; only the method name, descriptor, id and
            // return type differ.
            val result = hook.preInvoke(GET_CLIPBOARD_DESCRIPTION_API, CLASS_NAME_IDENTIFIER, "getPrimaryClipDescription", manager, args, "android.content.ClipDescription", info)
            if (result.isIntercept()) {
                hook.postInvoke(null, GET_CLIPBOARD_DESCRIPTION_API, CLASS_NAME_IDENTIFIER, "getPrimaryClipDescription", manager, args, info, false)
                return result.returnValue as ClipDescription?
            }
            // Kotlin property syntax for getPrimaryClipDescription(). A null passes straight
            // through to postInvoke and the caller.
            val primaryClipDescription = manager.primaryClipDescription
            hook.postInvoke(primaryClipDescription, GET_CLIPBOARD_DESCRIPTION_API, CLASS_NAME_IDENTIFIER, "getPrimaryClipDescription", manager, args, info, true)
            return primaryClipDescription
        }

        private fun hookedHasPrimaryClip(manager: ClipboardManager, token: String): Boolean {
            val hook = HeliosApiHook()
            val args = arrayOf<Any?>()
            val info = ExtraInfo(false, "()Z", token)
            val result = hook.preInvoke(HAS_PRIMARY_CLIP_API, CLASS_NAME_IDENTIFIER, "hasPrimaryClip", manager, args, "boolean", info)
            if (result.isIntercept()) {
                hook.postInvoke(null, HAS_PRIMARY_CLIP_API, CLASS_NAME_IDENTIFIER, "hasPrimaryClip", manager, args, info, false)
                // Same non-null cast rule as hookedHasText: an intercepting hook must supply a
                // real Boolean.
                return result.returnValue as Boolean
            }
            val hasPrimaryClip = manager.hasPrimaryClip()
            hook.postInvoke(hasPrimaryClip, HAS_PRIMARY_CLIP_API, CLASS_NAME_IDENTIFIER, "hasPrimaryClip", manager, args, info, true)
            return hasPrimaryClip
        }

        private fun hookedAddPrimaryClipChangedListener(
            manager: ClipboardManager,
            listener: ClipboardManager.OnPrimaryClipChangedListener,
            token: String,
        ) {
            val hook = HeliosApiHook()
            val args = arrayOf<Any?>(listener)
            // The backslash escapes the Kotlin string template, so the descriptor contains a
            // literal dollar sign for the nested listener interface.
            val info = ExtraInfo(false, "(Landroid/content/ClipboardManager\$OnPrimaryClipChangedListener;)V", token)
            // If intercepted, the listener is never registered with the framework, so it will
            // receive no clip-change callbacks.
            if (hook.preInvoke(ADD_PRIMARY_CLIP_CHANGED_LISTENER_API, CLASS_NAME_IDENTIFIER, "addPrimaryClipChangedListener", manager, args, "void", info).isIntercept()) {
                hook.postInvoke(null, ADD_PRIMARY_CLIP_CHANGED_LISTENER_API, CLASS_NAME_IDENTIFIER, "addPrimaryClipChangedListener", manager, args, info, false)
                return
            }
            manager.addPrimaryClipChangedListener(listener)
            hook.postInvoke(null, ADD_PRIMARY_CLIP_CHANGED_LISTENER_API, CLASS_NAME_IDENTIFIER, "addPrimaryClipChangedListener", manager, args, info, true)
        }

        private fun hookedRemovePrimaryClipChangedListener(
            manager: ClipboardManager,
            listener: ClipboardManager.OnPrimaryClipChangedListener,
            token: String,
        ) {
            val hook = HeliosApiHook()
            val args = arrayOf<Any?>(listener)
            val info = ExtraInfo(false, "(Landroid/content/ClipboardManager\$OnPrimaryClipChangedListener;)V", token)
            // If intercepted, a registered listener stays attached to the framework manager.
            if (hook.preInvoke(REMOVE_PRIMARY_CLIP_CHANGED_LISTENER_API, CLASS_NAME_IDENTIFIER, "removePrimaryClipChangedListener", manager, args, "void", info).isIntercept()) {
                hook.postInvoke(null, REMOVE_PRIMARY_CLIP_CHANGED_LISTENER_API, CLASS_NAME_IDENTIFIER, "removePrimaryClipChangedListener", manager, args, info, false)
                return
            }
            manager.removePrimaryClipChangedListener(listener)
            hook.postInvoke(null, REMOVE_PRIMARY_CLIP_CHANGED_LISTENER_API, CLASS_NAME_IDENTIFIER, "removePrimaryClipChangedListener", manager, args, info, true)
        }

        private fun hookedOldSetText(manager: OldClipboardManager, text: CharSequence, token: String) {
            val hook = HeliosApiHook()
            val args = arrayOf<Any?>(text)
            val info = ExtraInfo(false, "(Ljava/lang/CharSequence;)V", token)
            // Uses the same literal id and method name as hookedSetText. Only the class identifier
            // tells Helios this is the deprecated manager.
            if (hook.preInvoke(2758, CLASS_IDENTIFIER_OLD_CLIPBOARD, "setText", manager, args, "void", info).isIntercept()) {
                hook.postInvoke(null, 2758, CLASS_IDENTIFIER_OLD_CLIPBOARD, "setText", manager, args, info, false)
                return
            }
            manager.setText(text)
            hook.postInvoke(null, 2758, CLASS_IDENTIFIER_OLD_CLIPBOARD, "setText", manager, args, info, true)
        }

        private fun hookedOldGetText(manager: OldClipboardManager, token: String): CharSequence? {
            val hook = HeliosApiHook()
            val args = arrayOf<Any?>()
            val info = ExtraInfo(false, "()Ljava/lang/CharSequence;", token)
            // Same literal id as the new-manager getText helper, with the old class identifier.
            val result = hook.preInvoke(2759, CLASS_IDENTIFIER_OLD_CLIPBOARD, "getText", manager, args, "java.lang.CharSequence", info)
            if (result.isIntercept()) {
                hook.postInvoke(null, 2759, CLASS_IDENTIFIER_OLD_CLIPBOARD, "getText", manager, args, info, false)
                return result.returnValue as CharSequence?
            }
            // Kotlin property syntax for the deprecated OldClipboardManager.getText(). The value
            // is reported before it is returned, as in the other getters.
            val text = manager.text
            hook.postInvoke(text, 2759, CLASS_IDENTIFIER_OLD_CLIPBOARD, "getText", manager, args, info, true)
            return text
        }
    }
}
