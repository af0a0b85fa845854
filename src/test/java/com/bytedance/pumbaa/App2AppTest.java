/*
 * Drives App2AppStaticHookHandler with preInvoke/postInvoke pairs, as an instrumented call site
 * would. The first test registers an ActivityInterceptor that refuses components of other
 * packages, then checks the intercept flag for a foreign and an own start. The second registers an
 * App2appInterceptor that collects App2AppData from a provider query made under a foreign calling
 * uid. It checks that the first row's values are recorded as full strings. In both tests,
 * PumbaaStart.start, init and setEnable(true) run before any handler call. Each finally block
 * undoes the registration and switches, because App2AppManager.INSTANCE and
 * InterceptorManager.INSTANCE outlive a single test.
 */
package com.bytedance.pumbaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;

import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.pumbaa.app2app.App2AppManager;
import com.bytedance.pumbaa.app2app.App2AppStaticHookHandler;
import com.bytedance.pumbaa.app2app.data.App2AppData;
import com.bytedance.pumbaa.app2app.data.KV;
import com.bytedance.pumbaa.app2app.interceptor.ActivityInterceptor;
import com.bytedance.pumbaa.app2app.interceptor.App2appInterceptor;
import com.bytedance.pumbaa.app2app.interceptor.InterceptorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.List;

/** Hooked activity starts go through the app2app interceptors, which may block them. */
@RunWith(RobolectricTestRunner.class)
public class App2AppTest {

    @Test
    public void blocksStartsThatAnInterceptorRefuses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PumbaaStart.start(app);
        App2AppManager.INSTANCE.init(app);
        App2AppManager.INSTANCE.setEnable(true);
        // Refuses only explicit intents whose component is in another package. An intent without a
        // component passes.
        ActivityInterceptor refuseOtherApps = intent -> intent.getComponent() != null
                && !app.getPackageName().equals(intent.getComponent().getPackageName());
        App2AppManager.INSTANCE.addActivityInterceptor(refuseOtherApps);
        try {
            App2AppStaticHookHandler handler = new App2AppStaticHookHandler();
            Intent other = new Intent().setComponent(new ComponentName("com.other.app", "com.other.app.Main"));
            Object[] args = {other};
            // A component in com.other.app is refused, so preInvoke reports the call as
            // intercepted.
            assertTrue(handler.preInvoke(11090, "android/content/Context", "startActivity", app, args, "V",
                    new ExtraInfo(false, "(Landroid/content/Intent;)V", "caller")).isIntercept());

            Intent own = new Intent().setComponent(new ComponentName(app.getPackageName(), "com.bytedance.lvpro.LVActivity"));
            Object[] ownArgs = {own};
            ExtraInfo extra = new ExtraInfo(false, "(Landroid/content/Intent;)V", "caller");
            // An own-package component passes. postInvoke then completes the pair with a null
            // result.
            assertFalse(handler.preInvoke(11090, "android/content/Context", "startActivity", app, ownArgs, "V", extra).isIntercept());
            handler.postInvoke(11090, "android/content/Context", "startActivity", app, ownArgs, null, extra, true);
        } finally {
            // Removed first so the interceptor cannot affect other tests, then the manager is
            // switched off again.
            App2AppManager.INSTANCE.removeActivityInterceptor(refuseOtherApps);
            App2AppManager.INSTANCE.setEnable(false);
        }
    }

    /** A query another app makes of the app's provider is recorded with the values of the first row as they are. */
    @Test
    public void recordsProviderQueryValuesInFull() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PumbaaStart.start(app);
        App2AppManager.INSTANCE.init(app);
        App2AppManager.INSTANCE.setEnable(true);
        // Value upload is switched on so that cell values, not just column names, reach the
        // recorded data.
        App2AppManager.INSTANCE.setEnableUploadValue(true);
        List<App2AppData> recorded = new ArrayList<>();
        // Only collects what it is given and returns false.
        App2appInterceptor recorder = (apiId, data) -> {
            recorded.add(data);
            return false;
        };
        InterceptorManager.INSTANCE.addInterceptor(recorder);
        try {
            ContentProvider provider = new ContentProvider() {
                @Override public boolean onCreate() { return true; }
                @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                    MatrixCursor cursor = new MatrixCursor(new String[]{"taken_at", "ratio"});
                    // Values with many digits are used, so rounding, exponent notation or
                    // truncation in the recorded text would differ from the exact strings checked
                    // below.
                    cursor.addRow(new Object[]{1700000000123L, 0.1234567890123});
                    return cursor;
                }
                @Override public String getType(Uri uri) { return null; }
                @Override public Uri insert(Uri uri, ContentValues values) { return null; }
                @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
                @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
            };
            ProviderInfo info = new ProviderInfo();
            info.authority = "com.example.own.photos";
            // Attaching info with this authority matches the authority of the queried uri.
            provider.attachInfo(app, info);
            // the query comes over binder from another app
            ShadowBinder.setCallingUid(Process.myUid() + 1);
            App2AppStaticHookHandler handler = new App2AppStaticHookHandler();
            Object[] args = {Uri.parse("content://com.example.own.photos/items"), null, null, null, null};
            ExtraInfo extra = new ExtraInfo(false, "(Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;", "caller");
            // Mirrors a hooked call: preInvoke, then the real query, then postInvoke with the
            // returned cursor as the result.
            handler.preInvoke(1, "android/content/ContentProvider", "query", provider, args, "Landroid/database/Cursor;", extra);
            Cursor answer = provider.query((Uri) args[0], null, null, null, null);
            handler.postInvoke(1, "android/content/ContentProvider", "query", provider, args, answer, extra, true);

            // The KVs follow column order. taken_at, the long 1700000000123, must read
            // "1700000000123", and ratio must read "0.1234567890123".
            List<KV> row = recorded.get(0).getContentProviderKv();
            assertEquals("1700000000123", row.get(0).getValue());
            assertEquals("0.1234567890123", row.get(1).getValue());
        } finally {
            InterceptorManager.INSTANCE.removeInterceptor(recorder);
            App2AppManager.INSTANCE.setEnableUploadValue(false);
            App2AppManager.INSTANCE.setEnable(false);
        }
    }
}
