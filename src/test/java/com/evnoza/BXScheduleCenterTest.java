/*
 * Sets up what the app's start does for this part: the repo init, the benchmark context and a
 * Wi-Fi network. It checks the Keva store and the network policy, then schedules two custom
 * triggers on the shared schedule center. Each trigger records its name, counts down its runs left
 * and moves its own start time 500 ms on. The center runs a trigger again until isTriggerDone is
 * true. The expected order shows that due triggers run by start time and that an unfinished one is
 * queued again by its new time.
 */
package com.evnoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bytedance.keva.Keva;
import com.evnoza.runtime.ByteBenchContext;
import com.evnoza.threadpool.BXScheduleCenter;
import com.evnoza.threadpool.BXTrigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * After the start's evnoza lines the Keva store and the context are ready; the scheduler runs
 * due triggers in start-time order and queues an unfinished trigger again by its moved start time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BXScheduleCenterTest {

    @Test
    public void runsTriggersByStartTimeUntilDone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What the start runs.
        BXRepoCenter.init(app);
        ByteBenchContext.getInstance().setContext(app);
        // A write followed by a read through a repo checks that the store works after init.
        Keva.getRepo("bx_test").storeBoolean("ready", true);
        assertTrue(Keva.getRepo("bx_test").getBoolean("ready", false));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadowed connectivity manager reports a connected Wi-Fi network, which the policy
        // adapter then reads as Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(BXPolicyAdapter.NETWORK_WIFI, BXPolicyAdapter.getNetworkTypePolicy());

        List<String> runs = new CopyOnWriteArrayList<>();
        // Three runs in all: late once and early twice.
        CountDownLatch done = new CountDownLatch(3);
        long now = System.currentTimeMillis();
        BXScheduleCenter center = BXScheduleCenter.getInstance();
        // late is scheduled first to show that order comes from start time, not insertion. early
        // runs at now+100 and moves to now+600, late runs at now+300, then early runs again and
        // reaches zero runs left.
        center.schedule(new Trigger("late", now + 300, 1, runs, done));
        center.schedule(new Trigger("early", now + 100, 2, runs, done));
        center.start();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // halt stops the shared center so it does not keep running after the test.
        center.halt();
        // "early" runs, moves itself 500 ms on and runs again after "late".
        assertEquals(List.of("early", "late", "early"), runs);
    }

    private static final class Trigger extends BXTrigger {
        private final String name;
        private final List<String> runs;
        private final CountDownLatch done;
        /**
         * Runs left: it starts at times and the trigger counts as done when it reaches 0.
         */
        private int left;

        Trigger(String name, long at, int times, List<String> runs, CountDownLatch done) {
            super(new Date(at));
            this.name = name;
            this.left = times;
            this.runs = runs;
            this.done = done;
        }

        @Override
        public void trigger() {
            runs.add(name);
            left--;
            // mStartTime is a field inherited from BXTrigger; moving it 500 ms later sets when the
            // trigger runs next.
            mStartTime = new Date(mStartTime.getTime() + 500);
            // Counted on every run, so the latch tracks total runs rather than finished triggers.
            done.countDown();
        }

        @Override
        public boolean isTriggerDone() {
            return left == 0;
        }
    }
}
