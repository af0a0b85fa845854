/*
 * Combines activity lifecycle events with permission request hooks to tell registered listeners
 * when a system permission dialog appears and closes. onRequestPermission stores an InternalState
 * snapshot in the activity's intent. When that activity pauses while requesting, the app posts a
 * message to the main looper that fires 500 ms later; this needs the activity to be visible, a
 * permission to be denied and the app to be in the foreground. The message marks the dialog as
 * shown and reports it. onRequestPermissionsResult then lets the state either cancel that message
 * or report the dismissal, and saved instance state carries the state across activity recreation.
 */
package com.bytedance.helios.apimonitor.permission

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.bytedance.bpea.transmit.delegate.BPEAHandler
import com.bytedance.bpea.transmit.hook.HandlerHook
import com.bytedance.helios.common.utils.toJsonString
import com.bytedance.pumbaa.common.business.lifecycle.ActivityLifecycle
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl

@ServiceImpl(service = [IPermissionPopUpService::class], singleton = true)
class PermissionPopUpService : Application.ActivityLifecycleCallbacks, LifecycleEventObserver, IPermissionPopUpService {
    companion object {
        /**
         * Message id used both to post the delayed show message and to remove it.
         */
        const val WHAT = 4387
        const val TAG = "PermissionPopUpService"
        /**
         * True after the process lifecycle's ON_STOP until the next ON_START.
         */
        var isBackGround = false
        /**
         * Key under which the state rides in the activity intent and in the saved bundle.
         */
        private const val pnsActivityStateName = "_pns_permission_state"

        @JvmStatic
        fun getState(activity: Activity): InternalState {
            // The first call for an intent creates a state and attaches it, so later calls on the
            // same activity find it.
            val state = activity.intent.getSerializableExtra(pnsActivityStateName) as InternalState?
            return if (state == null) {
                val aState = InternalState()
                activity.intent.putExtra(pnsActivityStateName, aState)
                aState
            } else {
                state
            }
        }

        /**
         * Shared by every service instance; because it is a set, registering the same callback
         * twice adds nothing.
         */
        private val callbacks = mutableSetOf<PermissionPopUpCallback>()

        @JvmStatic
        fun onPermissionPopUpDismiss(activity: Activity, permissions: Array<String>, grantResults: IntArray, userAction: GrantAction) {
            Log.d(TAG, "onPermissionPopUpDismiss: ${userAction.name}")
            callbacks.forEach { it.onPermissionPopUpDismiss(activity, permissions, grantResults, userAction) }
        }

        @JvmStatic
        fun onPermissionPopUpShow(activity: Activity) {
            Log.d(TAG, "onPermissionPopUpShow: ")
            val state = getState(activity)
            // Passes every name recorded before the request, including names absent from any
            // result.
            callbacks.forEach { it.onPermissionPopUpShow(activity, state.grantResultsBeforeRequest.keys.toTypedArray()) }
        }

        @JvmStatic
        fun onRequestPermission(activity: Activity, permissions: Array<out String>, requestCode: Int) {
            // Any exception inside is caught and dropped.
            runCatching {
                val state = getState(activity)
                state.markCurrentGrantStatus(activity, permissions, requestCode)
                Log.d(TAG, "onRequestPermission: ${permissions.toList().toJsonString()} ${state.grantResultsBeforeRequest.values.map { it.first }}")
            }
        }

        @JvmStatic
        fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            runCatching {
                Log.d(TAG, "onRequestPermissionsResult: ${permissions.toList().toJsonString()} ${grantResults.toList()}")
                val state = getState(activity)
                // A result that arrives when no request is marked, such as a second result, is
                // ignored.
                if (state.isRequestingPermission()) {
                    state.markRequestPermissionResults(activity, requestCode, permissions, grantResults)
                }
            }
        }

        /**
         * The activity is taken from the message object through HandlerHook, and a failed cast is
         * caught. Returning true tells the Handler the message was consumed.
         */
        val mainHandler: Handler = BPEAHandler(Looper.getMainLooper()) {
            runCatching {
                val activity = HandlerHook.getMessageObj(it.obj) as Activity
                getState(activity).markPermissionHasPopUp()
                onPermissionPopUpShow(activity)
            }
            true
        }
    }


    init {
        runCatching {
            // With the switch off, no lifecycle callbacks are registered, so the show message is
            // never posted and the state is not saved or restored.
            if (!PermissionPopSwitchSettings.get().enable) return@runCatching
            ActivityLifecycle.registerLifecycleCallbacks(this)
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        }
    }

    override fun registerCallback(callback: PermissionPopUpCallback) {
        callbacks.add(callback)
    }

    override fun unRegisterCallback(callback: PermissionPopUpCallback) {
        callbacks.remove(callback)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        runCatching {
            // Puts the state saved by onActivitySaveInstanceState back into the new intent, so a
            // pending request survives recreation.
            savedInstanceState?.getSerializable(pnsActivityStateName)?.let { activity.intent.putExtra(pnsActivityStateName, it) }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        runCatching {
            // Drops the state so a finished activity carries no stale request.
            activity.intent.removeExtra(pnsActivityStateName)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        runCatching {
            // This return exits the whole callback because runCatching is inline; no state means
            // nothing was requested.
            val state = activity.intent.getSerializableExtra(pnsActivityStateName) as? InternalState ?: return
            if (state.isRequestingPermission()) {
                // A pause counts as a possible dialog only when the decor view is still visible,
                // at least one permission was denied before the request, and the app is in the
                // foreground. Example: if all requested permissions were already granted, the
                // filtered map is empty and nothing is posted.
                if (activity.window.decorView.visibility != View.VISIBLE) return
                val aState = state.grantResultsBeforeRequest.filter { it.value.first == PackageManager.PERMISSION_DENIED }
                if (aState.isEmpty()) return
                if (isBackGround) return
                // If the result arrives within 500 ms with no status change,
                // markRequestPermissionResults removes this message, so no show is reported.
                mainHandler.sendMessageDelayed(Message.obtain(mainHandler, WHAT, activity), 500)
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // Copies the intent's state into the outgoing bundle so onActivityCreated can restore it.
        runCatching {
            (activity.intent.getSerializableExtra(pnsActivityStateName) as InternalState?)?.let { outState.putSerializable(pnsActivityStateName, it) }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // These events come from ProcessLifecycleOwner, so the flag tracks the whole app rather
        // than one activity.
        if (event == Lifecycle.Event.ON_START) {
            isBackGround = false
        }
        if (event == Lifecycle.Event.ON_STOP) {
            isBackGround = true
        }
    }

}
