/*
 * Registers one listener, fires NativeCallback.onNativeDeleteLog once, then checks that the
 * listener recorded exactly that call with its path, time and level intact.
 */
package com.bytedance.android.alog;

import static org.junit.Assert.assertEquals;

import com.ss.android.agilelogger.ALog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The native logger's notice that it deleted an old log file reaches the registered listeners. */
@RunWith(RobolectricTestRunner.class)
public class NativeCallbackTest {

    @Test
    public void deletedLogFileIsReportedToListeners() {
        List<String> deleted = new ArrayList<>();
        ILogFileDeleteListener listener = (path, time, level) -> deleted.add(path + "@" + time + "#" + level);
        ALog.addLogFileDeleteListener(listener);
        try {
            NativeCallback.onNativeDeleteLog("/data/alog/2026-12-15.alog", 1234L, 3);
        } finally {
            // Removing the listener in finally keeps it from collecting calls in later tests even
            // when the callback throws.
            ALog.removeLogFileDeleteListener(listener);
        }
        assertEquals(List.of("/data/alog/2026-12-15.alog@1234#3"), deleted);
    }
}
