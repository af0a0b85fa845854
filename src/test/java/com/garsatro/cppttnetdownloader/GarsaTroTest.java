/*
 * Runs the downloader against a local MockWebServer. It builds a download config with a callback,
 * a target file path and a header map, starts an async download and waits for either callback. It
 * then checks the result code, the file contents and that the header reached the server. A second
 * async query of the same URL and path, without a database, must report the same code and the full
 * length.
 */
package com.garsatro.cppttnetdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The native downloader fetches a file with the caller's headers, reports success, and a query finds it done. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GarsaTroTest {

    @Test
    public void downloadsThenQueriesTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (MockWebServer server = new MockWebServer()) {
            // Only one response is queued, and it is for the download.
            server.enqueue(new MockResponse().setBody("template-bytes"));
            server.start();
            String url = server.url("/res/template.zip").toString();
            File target = new File(app.getFilesDir(), "template.zip");

            CountDownLatch done = new CountDownLatch(1);
            AtomicReference<ResultInfo> result = new AtomicReference<>();
            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-tt-dataflow-id", "download_file");
            // Success and failure both store the result and release the latch, so a failed
            // download shows up as a code mismatch instead of a timeout.
            DownloadConfig config = new DownloadConfig.Builder(app, url, new AbsCallback() {
                @Override
                public void onSucceeded(ResultInfo info) {
                    result.set(info);
                    done.countDown();
                }

                @Override
                public void onFailed(ResultInfo info) {
                    result.set(info);
                    done.countDown();
                }
            }).setNoDBFileFullPath(target.getPath()).setHeadersMap(headers).build();

            // startAsync returns an id straight away and the callback comes later, hence the latch
            // and the atomic reference.
            long id = GarsaTro.getInstance().startAsync(config);
            assertTrue(id != GarsaTro.TTNET_DOWNLOAD_ID_INVALID);
            assertTrue(done.await(20, TimeUnit.SECONDS));
            // The query below is expected to report the same code 1.
            assertEquals(1, result.get().getCode());
            assertEquals("template-bytes", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            // Confirms that the header from the config's header map was sent with the download
            // request.
            assertEquals("download_file", request.getHeader("x-tt-dataflow-id"));

            CountDownLatch queried = new CountDownLatch(1);
            AtomicReference<ResultInfo> query = new AtomicReference<>();
            // The no-database query finds the download by URL and by the path given to
            // setNoDBFileFullPath.
            GarsaTro.getInstance().queryAsyncNoDB(url, target.getPath(), new AbsCallback() {
                @Override
                public void onQueryCallback(ResultInfo info) {
                    query.set(info);
                    queried.countDown();
                }
            });
            assertTrue(queried.await(10, TimeUnit.SECONDS));
            assertEquals(1, query.get().getCode());
            // 14 is the byte length of template-bytes, the body served above: 8 letters, a hyphen
            // and 5 more letters.
            assertEquals(14, query.get().getTotalLen());
        }
    }
}
