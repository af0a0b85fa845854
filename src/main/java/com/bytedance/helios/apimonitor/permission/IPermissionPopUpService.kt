/*
 * Adds and removes listeners for permission dialogs appearing and closing.
 */
package com.bytedance.helios.apimonitor.permission

interface IPermissionPopUpService {
    fun registerCallback(callback: PermissionPopUpCallback)
    fun unRegisterCallback(callback: PermissionPopUpCallback)
}
