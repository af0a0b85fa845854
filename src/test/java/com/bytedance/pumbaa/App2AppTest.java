package com.bytedance.pumbaa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.pumbaa.app2app.App2AppManager;
import com.bytedance.pumbaa.app2app.App2AppStaticHookHandler;
import com.bytedance.pumbaa.app2app.interceptor.ActivityInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Hooked activity starts go through the app2app interceptors, which may block them. */
@RunWith(RobolectricTestRunner.class)
public class App2AppTest {

    @Test
    public void blocksStartsThatAnInterceptorRefuses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PumbaaStart.start(app);
        App2AppManager.INSTANCE.init(app);
        App2AppManager.INSTANCE.setEnable(true);
        ActivityInterceptor refuseOtherApps = intent -> intent.getComponent() != null
                && !app.getPackageName().equals(intent.getComponent().getPackageName());
        App2AppManager.INSTANCE.addActivityInterceptor(refuseOtherApps);
        try {
            App2AppStaticHookHandler handler = new App2AppStaticHookHandler();
            Intent other = new Intent().setComponent(new ComponentName("com.other.app", "com.other.app.Main"));
            Object[] args = {other};
            assertTrue(handler.preInvoke(11090, "android/content/Context", "startActivity", app, args, "V",
                    new ExtraInfo(false, "(Landroid/content/Intent;)V", "caller")).isIntercept());

            Intent own = new Intent().setComponent(new ComponentName(app.getPackageName(), "com.bytedance.lvpro.LVActivity"));
            Object[] ownArgs = {own};
            ExtraInfo extra = new ExtraInfo(false, "(Landroid/content/Intent;)V", "caller");
            assertFalse(handler.preInvoke(11090, "android/content/Context", "startActivity", app, ownArgs, "V", extra).isIntercept());
            handler.postInvoke(11090, "android/content/Context", "startActivity", app, ownArgs, null, extra, true);
        } finally {
            App2AppManager.INSTANCE.removeActivityInterceptor(refuseOtherApps);
            App2AppManager.INSTANCE.setEnable(false);
        }
    }
}
