/*
 * Docs is set up as the provider for the authority lvpro.test.docs, so the picked uri resolves to
 * the display name cover and the type image/png. The first test runs a FilePickerRunnable, answers
 * the picker intent that Robolectric recorded with that uri, and reads the host's result from the
 * JniBridge log lines. The second test fills a folder with one file at its top and one in a
 * subfolder and expects exportPath to count both.
 */
package com.bytedance.lvpro.file_picker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.bytedance.lvpro.LVActivity;
import com.bytedance.lvpro.file_utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The native host's file pick opens the document picker; the picked document's row (uri, name
 * with the extension its mime type gives, no path) goes back
 * to the host, and the picker frees its tag. The host's export of a folder writes each of its files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilePickerTest {

    /** A document provider holding one PNG called "cover". */
    public static class Docs extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection and selection and always returns one row holding only
         * DISPLAY_NAME. Every query therefore names the document cover, with no extension.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{"cover"});
            return c;
        }
        /**
         * This mime type is what turns cover into cover.png in the result.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickedDocumentReachesTheHost() {
        // Registered before the activity starts, so queries for this authority reach Docs.
        Robolectric.setupContentProvider(Docs.class, "lvpro.test.docs");
        Activity activity = Robolectric.buildActivity(LVActivity.class).setup().get();
        // The last argument is the tag the picker's fragment uses, which must be gone once the
        // result is back.
        new FilePickerRunnable(activity, FilePickerFragment.MODE_FILE, false, false, "pick").run();
        // Idling runs anything the runnable posted before the started intent is read.
        ShadowLooper.idleMainLooper();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        Uri picked = Uri.parse("content://lvpro.test.docs/doc/1");
        // Replays the picker's result with RESULT_OK and the picked uri as its data.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowLooper.idleMainLooper();

        List<String> results = new ArrayList<>();
        // Only lines starting with material.nativeOnFilePickResult are kept, so other bridge
        // traffic under JniBridge isn't counted.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JniBridge")) {
            if (item.msg.startsWith("material.nativeOnFilePickResult")) {
                results.add(item.msg);
            }
        }
        // Exactly one result is expected: a list holding a single row.
        assertEquals(List.of("material.nativeOnFilePickResult [[content://lvpro.test.docs/doc/1, cover.png, ]]"), results);
        // findFragmentByTag returns null once the picker's fragment has been removed.
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("pick"));
    }

    @Test
    public void exportsEachFileOfAFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "proj");
        new File(dir, "a").mkdirs();
        // One file at the top and one under a: the expected count of 2 shows that the export goes
        // into subfolders.
        Files.write(new File(dir, "cover.png").toPath(), new byte[]{1});
        Files.write(new File(dir, "a/clip.mp4").toPath(), new byte[]{2});
        assertEquals(2, FileUtils.exportPath(app, dir.getPath(), "Movies/out", false));
    }
}
