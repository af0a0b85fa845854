/*
 * Writes and reads the clipboard through the guarded entry, first with a cert the auth map does
 * not mention and then with one marked disabled. The first round trip runs while no auth getter is
 * set, and cert_paste is expected to pass. The second step installs a map with disabled set to
 * true and expects the read to throw with the disabled code. The getter is cleared in finally for
 * later tests.
 */
package com.bytedance.bpea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.bytedance.bpea.basics.BPEAException;
import com.bytedance.bpea.cert.token.TokenCert;
import com.bytedance.bpea.checker.legal.CertLegalChecker;
import com.bytedance.bpea.core.BPEAManager;
import com.bytedance.bpea.entry.api.clipboard.ClipboardEntry;
import com.bytedance.pumbaa.PumbaaStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A guarded clipboard read goes through with a valid cert and is refused with a disabled one. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardEntryTest {

    @Test
    public void clipboardReadIsRefusedByADisabledCert() throws Exception {
        PumbaaStart.start(RuntimeEnvironment.getApplication());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipboardEntry.setPrimaryClip(clipboard, ClipData.newPlainText("l", "secret"), TokenCert.Companion.with("cert_paste"));
        // The write and the read use the same cert, so the text written is expected back.
        assertEquals("secret", ClipboardEntry.getPrimaryClip(clipboard, TokenCert.Companion.with("cert_paste")).getItemAt(0).getText().toString());

        JSONObject auth = new JSONObject().put("cert_off", new JSONObject().put("disabled", true));
        BPEAManager.INSTANCE.setCertAuthInfoGetter(() -> auth);
        try {
            // Reaching fail means the read returned a value, which counts as a failure.
            ClipboardEntry.getPrimaryClip(clipboard, TokenCert.Companion.with("cert_off"));
            fail("a disabled cert must not read the clipboard");
        } catch (BPEAException e) {
            assertEquals(CertLegalChecker.CODE_DISABLED, e.getErrorCode());
        } finally {
            BPEAManager.INSTANCE.setCertAuthInfoGetter(null);
        }
    }
}
