/*
 * Listener told when a permission dialog counts as shown and when it closes, with the outcome.
 */
package com.bytedance.helios.apimonitor.permission

import android.app.Activity

interface PermissionPopUpCallback {
    fun onPermissionPopUpShow(activity: Activity, permissions: Array<String>)
    fun onPermissionPopUpDismiss(activity: Activity, permissions: Array<String>, grants: IntArray, grantAction: GrantAction)
}
