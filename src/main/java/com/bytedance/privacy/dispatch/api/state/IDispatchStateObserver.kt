/*
 * Callback contract that receives the current and the previous dispatch state after a change.
 */
package com.bytedance.privacy.dispatch.api.state

interface IDispatchStateObserver {
    fun onStateChanged(currentDispatchState: DispatchStateEnum, lastDispatchState: DispatchStateEnum)
}
