/*
 * Static entry point that forwards a native log-file deletion notice to ALog.notifyLogFileDelete.
 */
package com.bytedance.android.alog;

import com.ss.android.agilelogger.ALog;

class NativeCallback {

    static void onNativeDeleteLog(String filePath, long deleteTime, int level) {
        ALog.notifyLogFileDelete(filePath, deleteTime, level);
    }
}
