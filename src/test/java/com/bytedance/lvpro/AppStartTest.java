/*
 * Robolectric creates the manifest's Application before the test runs. The test checks that
 * ModuleCommon and GlobalConfig hold that same instance, then finds the launcher through the
 * package manager's launch intent and drives it to resumed. Finally it draws the decor view into a
 * bitmap and saves it as a PNG under target.
 */
package com.bytedance.lvpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.lvpro.ttp.infrastructure.base.ModuleCommon;
import com.bytedance.news.common.settings.internal.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The app's start: boots the Application from the manifest, launches the launcher activity and saves its window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsTheAppAndResumesTheLauncher() throws Exception {
        LVApplication app = (LVApplication) RuntimeEnvironment.getApplication();
        assertSame(app, ModuleCommon.INSTANCE.getApplication());
        assertSame(app, GlobalConfig.getContext());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher comes from the launch intent's component rather than a fixed class, so the
        // assert below checks that the manifest's launcher is LVActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate and resume and then makes the window visible,
        // which isShown needs.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = controller.get();
        assertEquals(LVActivity.class, activity.getClass());
        assertTrue(activity.getWindow().getDecorView().isShown());

        View root = activity.getWindow().getDecorView();
        // Each side is at least 1 pixel because createBitmap throws on a width or height of 0,
        // which a view with no layout would report.
        Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        // A relative path, resolved against the test's working directory. PNG is lossless, so the
        // quality of 100 has no effect.
        File out = new File("target/lvactivity.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
