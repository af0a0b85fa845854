/*
 * Sends two hooked calls through ApiCallingActionNewArchInvoker after start. A READ_CONTACTS
 * permission request must be intercepted, while Locale.getCountry must pass. Each preInvoke is
 * followed by a postInvoke.
 */
package com.bytedance.pumbaa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.pumbaa.inventory.ApiCallingActionNewArchInvoker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** With contact control on, a contact permission request that the engine decides to fuse is blocked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PumbaaStart.App.class)
public class FuseTest {

    @Test
    public void fusedContactRequestIsBlockedOthersPass() throws Exception {
        PumbaaStart.start(RuntimeEnvironment.getApplication());
        ApiCallingActionNewArchInvoker invoker = new ApiCallingActionNewArchInvoker();
        // The arguments follow the descriptor ([Ljava/lang/String;I)V: a permission array and
        // request code 1.
        Object[] contacts = {new String[]{"android.permission.READ_CONTACTS"}, 1};
        ExtraInfo extra = new ExtraInfo(false, "([Ljava/lang/String;I)V", "caller");
        assertTrue(invoker.preInvoke(2945, "androidx/fragment/app/Fragment", "requestPermissions", null, contacts, "void", extra).isIntercept());
        // Given false here and true for the passing call below, matching each preInvoke outcome.
        invoker.postInvoke(2945, "androidx/fragment/app/Fragment", "requestPermissions", null, contacts, null, extra, false);

        ExtraInfo other = new ExtraInfo(false, "()V", "caller");
        Object[] none = {};
        assertFalse(invoker.preInvoke(2885, "java/util/Locale", "getCountry", null, none, "java.lang.String", other).isIntercept());
        invoker.postInvoke(2885, "java/util/Locale", "getCountry", null, none, null, other, true);
    }
}
