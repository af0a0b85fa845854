package com.bytedance.lvpro.export_upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The upload activity, started by intent, moves WebView data to its own folder suffix before
 * the host surface comes up. Its onDestroy ends the process, so the test never destroys it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadActivityTest {

    @Test
    public void startsWithItsOwnWebViewDataFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UploadActivity.class);
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();

        assertTrue(activity.getWindow().getDecorView().isShown());
        assertEquals("upload_process", ReflectionHelpers.callStaticMethod(
                Class.forName("android.webkit.WebViewFactory"), "getDataDirectorySuffix"));
    }
}
