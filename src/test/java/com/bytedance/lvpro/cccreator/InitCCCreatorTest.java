/*
 * The single test loads the native library and then initialises the creator against the app. It
 * expects the exact message "native library loaded" under tag cccreator, and a workspace path in
 * the runtime that exists as a directory.
 */
package com.bytedance.lvpro.cccreator;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ss.android.vesdk.runtime.VERuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** The creator library loads and the editing runtime gets its workspace. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InitCCCreatorTest {

    @Test
    public void loadsTheLibraryAndPreparesTheRuntime() {
        Application app = RuntimeEnvironment.getApplication();
        InitCCCreator.loadJniLibrary();
        InitCCCreator.init(app);

        boolean loaded = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cccreator")) {
            // |= keeps the flag true once any item matches, whatever the order of the log lines.
            loaded |= item.msg.equals("native library loaded");
        }
        assertTrue(loaded);
        assertTrue(new File(VERuntime.getInstance().getEnv().getWorkspace()).isDirectory());
    }
}
