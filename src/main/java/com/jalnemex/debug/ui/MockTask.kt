/*
 * Wraps a named, runnable string task as a list item, sending its result or any thrown error to
 * the callback.
 */
package com.jalnemex.debug.ui

data class MockTask(val name: String, val task: () -> String, val callback: MockCallback) :
    BottomListDialog.ItemData {
    override fun name() = name

    fun doTask() {
        try {
            callback.onSuccess(task())
        } catch (t: Throwable) {
            callback.onError(t)
        }
    }
}
