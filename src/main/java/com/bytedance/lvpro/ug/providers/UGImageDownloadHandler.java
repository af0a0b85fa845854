/*
 * Downloads images on a cached thread pool and decodes them to Bitmap, delivering the result on
 * the main thread. asyncDownloadImage calls downloadFile on a worker thread, decodes and closes
 * the stream, then posts the bitmap, or null on failure, to MAIN_HANDLER. downloadFile opens the
 * connection through openConnection, which first asks an API hook whether to intercept the call
 * and otherwise calls URL.openConnection.
 */
package com.bytedance.lvpro.ug.providers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.bpea.transmit.delegate.BPEAHandler;
import com.bytedance.bpea.transmit.hook.ExecutorsHook;
import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.helios.statichook.api.HeliosApiHook;
import com.bytedance.helios.statichook.api.Result;
import com.bytedance.lv.ug.base.IImageDownloadHandler;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;

// 默认实现：基于 HttpURLConnection 做下载与 Bitmap 解码；回调保持在主线程
public final class UGImageDownloadHandler implements IImageDownloadHandler {
    private static final String TAG = "UGImageDownloadHandler";
    private static final ExecutorService EXECUTOR = ExecutorsHook.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new BPEAHandler(Looper.getMainLooper());

    @Override
    public void asyncDownloadImage(String imageUrl, Callback callback) {
        // An empty URL returns at once and the callback is not invoked.
        if (imageUrl.isEmpty()) {
            return;
        }
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try {
                final InputStream inputStream = downloadFile(imageUrl);
                if (inputStream != null) {
                    try {
                        // decodeStream returns null for data it cannot decode, so the callback can
                        // receive null even after a successful download.
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        // Closing in finally releases the stream even when decoding throws.
                        inputStream.close();
                    }
                }
            } catch (Throwable e) {
                Log.w(TAG, "asyncDownloadImage failed", e);
            }
            final Bitmap result = bitmap;
            // Copied into a final local because the lambda cannot capture the reassigned bitmap
            // variable.
            MAIN_HANDLER.post(() -> callback.onResult(result));
        });
    }

    /**
     * Returns a buffered stream that the caller must close, or null for an empty URL or any
     * failure to open or connect. A non-HTTP URL fails the HttpURLConnection cast, and that
     * failure is caught and also gives null.
     */
    @Override
    public InputStream downloadFile(String url) {
        if (url.isEmpty()) {
            return null;
        }
        try {
            final HttpURLConnection connection =
                (HttpURLConnection) openConnection(
                    new URL(url),
                    "dzBzEgAjS8/YVFkiQFyIcDwCzIBdXeL0c29jA1Rj2NVZbK0aNi5uOiJfeyTpyu62ftAUJkdaDA=="
                );
            // 15 second limits on connecting and on each read keep a stalled server from holding a
            // pool thread indefinitely.
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(15_000);
            connection.setInstanceFollowRedirects(true);
            return new BufferedInputStream(connection.getInputStream());
        } catch (Throwable e) {
            Log.w(TAG, "downloadFile failed", e);
            return null;
        }
    }

    /**
     * When the hook's preInvoke result intercepts, its return value is used as the connection;
     * otherwise the real URL.openConnection runs.
     */
    private static URLConnection openConnection(URL url, String purpose) {
        try {
            final Result directExecute = new HeliosApiHook().preInvoke(
                    0x61A80,
                    "java/net/URL",
                    "openConnection",
                    url,
                    new Object[0],
                    "java.net.URLConnection",
                    new ExtraInfo(false, "()Ljava/net/URLConnection;", purpose));
            if (directExecute.isIntercept()) {
                return (URLConnection) directExecute.getReturnValue();
            }
            return url.openConnection();
        } catch (Throwable e) {
            // Written as throw sneakyThrow(e) so the compiler treats this path as ending, while
            // the original exception, checked or not, propagates unchanged.
            throw sneakyThrow(e);
        }
    }

    // 原样抛出受检异常，无需在签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
