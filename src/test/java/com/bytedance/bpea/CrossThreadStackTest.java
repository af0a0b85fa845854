/*
 * Starts a delegate thread whose body asks the stack manager for cross-thread stack info, then
 * checks that the stack of the starting thread is included. The result crosses threads through a
 * one-element array. The join makes that write visible to the test thread before the asserts.
 */
package com.bytedance.bpea;

import static org.junit.Assert.assertTrue;

import com.bytedance.bpea.transmit.StackManager;
import com.bytedance.bpea.transmit.delegate.BPEAThread;
import com.bytedance.pumbaa.PumbaaStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A thread started through the transmit delegates carries the starting thread's stack. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PumbaaStart.App.class)
public class CrossThreadStackTest {

    @Test
    public void threadCarriesTheStackOfItsStarter() throws Exception {
        PumbaaStart.start(RuntimeEnvironment.getApplication());
        StackManager.CrossThreadStackInfo[] seen = new StackManager.CrossThreadStackInfo[1];
        // The body runs on the worker thread, so the info reflects what the worker inherited.
        BPEAThread thread = new BPEAThread(() -> seen[0] = StackManager.INSTANCE.getCrossThreadStackInfo(true), "worker");
        thread.start();
        thread.join();
        assertTrue("cross stack present", seen[0].getContainCrossStack());
        boolean fromTest = false;
        for (Throwable t : seen[0].getStackList()) {
            for (StackTraceElement e : t.getStackTrace()) {
                // Scans every frame of every stored throwable for the name of this test method.
                fromTest |= e.getMethodName().equals("threadCarriesTheStackOfItsStarter");
            }
        }
        assertTrue("the starter's frames are in the inherited stack", fromTest);
    }
}
