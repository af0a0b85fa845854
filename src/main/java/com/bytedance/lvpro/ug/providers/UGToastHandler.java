/*
 * Shows SDK toasts by posting to the main looper, so showToast may be called from any thread. A
 * null context or message is ignored, and extras are unused.
 */
package com.bytedance.lvpro.ug.providers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bytedance.bpea.transmit.delegate.BPEAHandler;
import com.bytedance.lv.ug.base.IToastHandler;

import org.json.JSONObject;

public final class UGToastHandler implements IToastHandler {
    private static final Handler MAIN_HANDLER = new BPEAHandler(Looper.getMainLooper());

    @Override
    public void showToast(Context context, String message, long durationMillis, JSONObject extras) {
        if (context == null || message == null) {
            return;
        }
        // Durations above 2000 ms map to LENGTH_LONG and anything else to LENGTH_SHORT; for
        // example, 3000 gives long and 2000 gives short.
        final int duration =
            durationMillis > 2000L ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        MAIN_HANDLER.post(() -> Toast.makeText(context, message, duration).show());
    }
}
