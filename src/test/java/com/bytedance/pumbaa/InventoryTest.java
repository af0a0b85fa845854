package com.bytedance.pumbaa;

import static org.junit.Assert.assertTrue;

import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.pumbaa.common.business.worker.PumbaaWorkerThread;
import com.bytedance.pumbaa.inventory.ApiCallingActionInvoker;
import com.bytedance.pumbaa.inventory.ReportManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Hooked API calls are counted per time grid and uploaded to the event monitor once the grid is over. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PumbaaStart.App.class)
public class InventoryTest {

    @Test
    public void countsHookedCallsAndUploadsThemAfterTheirPeriod() throws Exception {
        PumbaaStart.start(RuntimeEnvironment.getApplication());
        ApiCallingActionInvoker invoker = new ApiCallingActionInvoker();
        // The counts are kept per one-second grid: the three calls start early in a second so
        // that they fall into one grid.
        while (System.currentTimeMillis() % 1000 > 200) {
            Thread.sleep(5);
        }
        // The worker is busy while the calls are made, as under load, so each call's count and the grid tick that
        // the call posts run back to back, often within one millisecond.
        PumbaaWorkerThread.getHandler().post(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
        });
        for (int i = 0; i < 3; i++) {
            ExtraInfo extra = new ExtraInfo(false, "()Landroid/content/ClipData;", "caller");
            Object[] none = {};
            invoker.preInvoke(101803, "android/content/ClipboardManager", "getPrimaryClip", null, none, "android.content.ClipData", extra);
            invoker.postInvoke(101803, "android/content/ClipboardManager", "getPrimaryClip", null, none, null, extra, true);
        }
        // Two grid ticks, on the worker as the counts are (period 1 s): the first writes the counts of this grid,
        // the second uploads them once their grid is over.
        Thread.sleep(200);
        PumbaaWorkerThread.getHandler().post(ReportManager.INSTANCE::flushAndReport);
        Thread.sleep(1100);
        PumbaaWorkerThread.getHandler().post(ReportManager.INSTANCE::flushAndReport);
        // The three calls may be split over two grids' uploads: their counts add up to 3.
        int counted = 0;
        String upload = null;
        for (int i = 0; i < 100 && counted < 3; i++) {
            Thread.sleep(50);
            if (i % 20 == 19) {
                PumbaaWorkerThread.getHandler().post(ReportManager.INSTANCE::flushAndReport);
            }
            counted = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pumbaa-Event")) {
                if (item.msg.contains("\"service\":\"pumbaa_api_calling\"") && item.msg.contains("\"action\":\"normal\"")) {
                    upload = item.msg;
                    java.util.regex.Matcher count = java.util.regex.Pattern.compile("\"count\":(\\d+)").matcher(item.msg);
                    if (count.find()) {
                        counted += Integer.parseInt(count.group(1));
                    }
                }
            }
        }
        assertTrue("the inventory was uploaded: " + upload, counted == 3);
    }
}
