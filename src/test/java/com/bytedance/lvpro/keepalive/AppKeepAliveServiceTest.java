/*
 * start must return true and record a start intent on the application. The test then builds the
 * service from that same intent, runs create and one start command, and checks that the foreground
 * notification's content intent opens LVActivity. It also checks that the latest wake lock is
 * held, and released again after destroy.
 */
package com.bytedance.lvpro.keepalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.PowerManager;

import com.bytedance.lvpro.LVActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

import static org.robolectric.Shadows.shadowOf;

/** AppKeepAliveService.start asks for the foreground service; the service posts its notification and holds a wake lock until destroyed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppKeepAliveServiceTest {

    @Test
    public void keepsTheAppAliveWhileExporting() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(AppKeepAliveService.start(app, "export-1"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppKeepAliveService.class.getName(), started.getComponent().getClassName());

        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<AppKeepAliveService> controller =
                Robolectric.buildService(AppKeepAliveService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(LVActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // getLatestWakeLock returns the last wake lock created, which the test takes to be the
        // service's.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        // destroy runs the service's onDestroy, and the same lock object must no longer be held
        // afterwards.
        controller.destroy();
        assertFalse(lock.isHeld());
    }
}
