/*
 * Tracks one activity's permission request. It snapshots each permission's grant status and
 * rationale flag before the request. When the result arrives, it compares that snapshot with fresh
 * values to decide whether a dialog counts as shown and whether the user approved.
 * PermissionPopUpService keeps one instance in each activity's intent and calls
 * markCurrentGrantStatus on the request, markPermissionHasPopUp when its delayed show message
 * fires, and markRequestPermissionResults on the result. Each result path ends in reset.
 */
package com.bytedance.helios.apimonitor.permission

import android.app.Activity
import android.util.Log
import androidx.core.app.ActivityCompat
import com.bytedance.helios.apimonitor.permission.PermissionPopUpService.Companion.WHAT
import com.bytedance.helios.apimonitor.permission.PermissionPopUpService.Companion.mainHandler
import com.bytedance.helios.apimonitor.permission.PermissionPopUpService.Companion.onPermissionPopUpDismiss
import java.io.Serializable

class InternalState : Serializable {
    /**
     * 0 means idle and 1 means between a request and its result; only 1 counts as requesting.
     */
    private var requestingState: Int = 0
    val grantResultsBeforeRequest = mutableMapOf<String, Pair<Int, Boolean>>()//int:grant result,bool:shouldShowRequestPermissionRationale
    private var requestCode: Int? = null
    /**
     * Wall-clock time of the last marked request, used for the 200 ms cut-off below.
     */
    private var requestPermissionTime = 0L
    /**
     * Set once the service's delayed message has reported the dialog as shown; it forces a dismiss
     * report even when no status changed.
     */
    private var hasCallbackPopUpShow = false

    fun isRequestingPermission() = requestingState == 1

    private fun reset() {
        requestingState = 0
        grantResultsBeforeRequest.clear()
        hasCallbackPopUpShow = false
        requestCode = null
    }

    fun markCurrentGrantStatus(activity: Activity, permissions: Array<out String>, requestCode: Int) {
        val listRegister: MutableList<String> = ArrayList()
        for (permission in permissions) {
            if (permission.isNotEmpty()) {
                listRegister.add(permission)
            }
        }
        // If every name is empty, nothing is marked and the state stays idle, so the service
        // ignores later pause and result events for it.
        if (listRegister.isEmpty()) {
            return
        }
        requestingState = 1
        for (s: String in permissions) {
            grantResultsBeforeRequest[s] = Pair(ActivityCompat.checkSelfPermission(activity, s), ActivityCompat.shouldShowRequestPermissionRationale(activity, s))
        }
        this.requestCode = requestCode
        requestPermissionTime = System.currentTimeMillis()
    }

    fun markRequestPermissionResults(activity: Activity, requestCode: Int, permissions: Array<String>, grants: IntArray) {
        runCatching {
            requestingState = 0
            // Clearing requestingState first makes the service ignore a repeated result. A null or
            // different code means the snapshot is dropped; this return leaves the whole method
            // because runCatching is inline.
            if (this.requestCode == null || requestCode != this.requestCode) {
                Log.w(TAG, "request code is not same")
                reset()
                return
            }
            val current = mutableMapOf<String, Pair<Int, Boolean>>()
            for (s: String in permissions) {
                current[s] = Pair(ActivityCompat.checkSelfPermission(activity, s), ActivityCompat.shouldShowRequestPermissionRationale(activity, s))
            }
            var approve = false  //int:granted
            var forever = false  //bool:shouldShowRequestPermissionRationale
            // Only permissions present in both the snapshot and this result are compared. Any
            // differing grant value sets approve, and any differing rationale flag sets forever.
            // Example: DENIED before and GRANTED now sets approve, which is reported as Approve.
            grantResultsBeforeRequest.forEach { (k, v) ->
                val b = current[k] ?: return@forEach
                if (v.first != b.first) {
                    approve = true
                }
                if (v.second != b.second) {
                    forever = true
                }
            }
            // With nothing changed and no dialog reported, the pending show message is cancelled
            // and no callback runs.
            if (!approve && !forever && !hasCallbackPopUpShow) {
                mainHandler.removeMessages(WHAT)
                reset()
                return
            }
            // Such a result is also dropped with no callback, and its pending show message is
            // cancelled.
            if (System.currentTimeMillis() - requestPermissionTime <= 200) {//请求后 200ms 内返回的结果不计入
                Log.d(TAG, "markRequestPermissionResults: too quickly")
                mainHandler.removeMessages(WHAT)
                reset()
                return
            }

            // A change in the rationale flag alone, or a reported dialog with no change, is
            // reported as Deny.
            onPermissionPopUpDismiss(activity, permissions, grants, if (approve) GrantAction.Approve else GrantAction.Deny)
        }
        // Runs after the dismiss report and also after any exception caught by runCatching.
        reset()
    }

    fun markPermissionHasPopUp() {
        hasCallbackPopUpShow = true
    }

    companion object {
        private const val TAG = "InternalState"
    }
}
