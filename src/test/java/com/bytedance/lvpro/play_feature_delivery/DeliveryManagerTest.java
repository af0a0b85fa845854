package com.bytedance.lvpro.play_feature_delivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * With the requested feature module already installed, Play's install answers at once and the
 * library query the host queued before that is answered, as is one made after it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeliveryManagerTest {

    @Test
    public void answersQueuedQueriesOnceModulesAreInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).splitNames =
                new String[] {"editor_feature"};

        DeliveryManager delivery = new DeliveryManager(app, new ArrayList<>(List.of("editor_feature")));
        delivery.findLibraryAsync(7, "editor");
        assertEquals(List.of(), answers());
        ShadowLooper.idleMainLooper();
        delivery.findLibraryAsync(8, "editor");

        // The JVM's class loader is no dex loader, so the path found is "".
        assertEquals(List.of("7|", "8|"), answers());
    }

    private static List<String> answers() {
        List<String> answers = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JniBridge")) {
            if (item.msg.startsWith("delivery.queryCallback ")) {
                answers.add(item.msg.substring(item.msg.indexOf(' ') + 1));
            }
        }
        return answers;
    }
}
