/*
 * Checks that one cert passes or fails depending on the data type a call declares, using an auth
 * map handed to the manager. The map grants cert_location the location data type only. Used for
 * location data the cert runs the action; used for clipboard data the same cert must throw before
 * the action runs. The getter is reset in finally so later tests do not see this map.
 */
package com.bytedance.bpea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.bytedance.bpea.basics.BPEAException;
import com.bytedance.bpea.basics.CertContext;
import com.bytedance.bpea.basics.EntryCategory;
import com.bytedance.bpea.cert.token.TokenCert;
import com.bytedance.bpea.checker.legal.CertLegalChecker;
import com.bytedance.bpea.core.BPEAManager;
import com.bytedance.bpea.core.checker.CorePowerProvider;
import com.bytedance.pumbaa.PumbaaStart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The core power runs the checker pipeline that the start registered, then the policy decision. */
@RunWith(RobolectricTestRunner.class)
public class CertCheckTest {

    @Test
    public void certNotAuthorizedForTheDataTypeIsRefusedOthersRunTheAction() throws Exception {
        // Starting the framework registers the checkers that the core power runs.
        PumbaaStart.start(RuntimeEnvironment.getApplication());
        JSONObject auth = new JSONObject().put("cert_location", new JSONObject().put("data_types", new JSONArray().put("location")));
        BPEAManager.INSTANCE.setCertAuthInfoGetter(() -> auth);
        try {
            CertContext allowed = new CertContext(TokenCert.Companion.with("cert_location"), "entry_location",
                    new String[]{"location"}, EntryCategory.BPEA_ENTRY.getType(), "Collect", 102700);
            // On a pass, the result of the action lambda comes back as the action data.
            assertEquals("done", CorePowerProvider.INSTANCE.check(allowed, r -> "done").getActionData());

            CertContext denied = new CertContext(TokenCert.Companion.with("cert_location"), "entry_clipboard",
                    new String[]{"clipboard"}, EntryCategory.BPEA_ENTRY.getType(), "Collect", 101803);
            // assertThrows returns the thrown exception, so its error code can be compared.
            BPEAException e = assertThrows(BPEAException.class, () -> CorePowerProvider.INSTANCE.check(denied, r -> "leaked"));
            assertEquals(CertLegalChecker.CODE_NOT_AUTHORIZED, e.getErrorCode());
        } finally {
            BPEAManager.INSTANCE.setCertAuthInfoGetter(null);
        }
    }
}
