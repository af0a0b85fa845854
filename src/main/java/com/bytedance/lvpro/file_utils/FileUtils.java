/*
 * Opens the system gallery and folder screens and copies a file or directory tree from the
 * filesystem into the shared MediaStore. exportPath validates its arguments and then exports
 * either one file or a whole directory through exportDirRec. Each file ends in exportOneFile,
 * which inserts a MediaStore row, streams the bytes into it, and on Android 10 and later marks the
 * row pending during the copy. The collection and MIME type come from the file extension unless
 * keepSrcPathFile is set, which forces application/octet-stream and the generic Files collection.
 * Relative paths pass through normalizeRelPath and joinRelPath, and activity launches go through
 * startActivityWithHook so the HeliosApiHook can intercept them.
 */
package com.bytedance.lvpro.file_utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.helios.statichook.api.HeliosApiHook;
import com.bytedance.helios.statichook.api.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Locale;

public final class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    // ===== file_utils: open_gallery =====

    /** 0 外部功能-打开相册 */
    public static void openGallery(Activity activity) {
        // Any throwable, such as no activity handling the gallery category, is logged and not
        // rethrown, so callers get no signal of failure.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_GALLERY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityWithHook(
                    activity,
                    intent,
                    "dzBzEgAjS8/YVFkiQFyIcDwCzIBOU6DhXnVhA1x1hOBTDng5y5Y7dQ=="
            );
        } catch (Throwable t) {
            Log.e(TAG, "openGallery: failed: " + t.getMessage());
        }
    }

    // ===== file_utils: open_folder =====

    /** 1 外部功能-打开文件夹（relativePath 示例：Movies/proj/xxx.mp4 / Documents/...） */
    public static void openFolder(Activity activity, String relativePath) {
        if (relativePath == null || relativePath.isEmpty()) {
            Log.e(TAG, "openFolder: failed: relativePath is empty");
            return;
        }
        final String authority = "com.android.externalstorage.documents";
        // Example: "\Movies//proj/" normalizes to "Movies/proj", giving docId
        // "primary:Movies/proj"; input made only of slashes gives "primary:".
        final String rel = normalizeRelPath(relativePath);
        final String docId = "primary:" + rel;
        final Uri uri = DocumentsContract.buildDocumentUri(authority, docId);
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The tree picker is asked to start at that document; the picked result is not read by
        // this method.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            startActivityWithHook(
                    activity,
                    intent,
                    "dzBzEgAjS8/YVFkiQFyIcDwCzIBOU6DhXnVhA1x1hOBTDng5y5Y7dQ=="
            );
        } catch (Exception e) {
            Log.e(TAG, "openFolder: failed: " + e.getMessage());
        }
    }

    // ===== export: exportPath =====

    /**
     * 2 外部功能-根据指定路径导出文件/文件夹
     * <p>
     * 当前实现是把文件写入媒体库。
     */
    public static int exportPath(
            Context context,
            String srcPath,
            String destBaseRelPath,
            boolean keepSrcPathFile
    ) {
        // Return codes: -1 for bad arguments or source, -2 for a thrown exception, 1 or 0 for a
        // single file, and for a directory the number of files exported.
        if (context == null || srcPath == null || destBaseRelPath == null) {
            Log.e(TAG, "exportPath: failed: context or srcPath or destBaseRelPath is null");
            return -1; // args
        }

        final File src = new File(srcPath);
        if (!src.exists()) {
            Log.e(TAG, "exportPath: failed: srcPath not exists: " + srcPath);
            return -1; // srcPath not exists
        }

        // A base made only of whitespace or slashes normalizes to "" and is rejected.
        final String destBase = normalizeRelPath(destBaseRelPath);
        if (destBase.isEmpty()) {
            Log.e(TAG, "exportPath: failed: destBaseRelPath is empty");
            return -1; // destBase empty
        }

        final ContentResolver resolver = context.getContentResolver();

        try {
            if (src.isFile()) {
                final String mimeType = guessMime(src.getName(), keepSrcPathFile);
                boolean ok = exportOneFile(
                        resolver,
                        src,
                        src.getName(),
                        mimeType,
                        destBase,
                        keepSrcPathFile
                );
                return ok ? 1 : 0;
            }

            if (src.isDirectory()) {
                final String topDirName = src.getName();
                // A source such as "/" has an empty leaf name, so there would be no top-level
                // folder to create under the base.
                if (topDirName.isEmpty()) {
                    Log.e(TAG, "exportPath: failed: srcPath dir leaf is empty: " + srcPath);
                    return -1; // top dir name empty
                }

                // 始终把“src目录名”作为一级子目录创建，然后在其下递归导出
                final String root = joinRelPath(destBase, topDirName);
                // Example: source "/data/x/clips" with base "Movies" exports every file under
                // "Movies/clips", and the return value counts the successes.
                return exportDirRec(resolver, src, src, root, keepSrcPathFile);
            }

            // Not file/dir (rare)
            Log.e(TAG, "exportPath: failed: srcPath is not file or dir: " + srcPath);
            return -1;
        } catch (Throwable t) {
            Log.e(TAG, "exportPath: failed: " + t.getMessage());
            return -2; // exception
        }
    }

    private static int exportDirRec(
            ContentResolver resolver,
            File topDir,
            File curDir,
            String topRelPath,
            boolean keepSrcPathFile
    ) throws Exception {
        int success = 0;
        // listFiles returns null when the directory cannot be read, and that counts as zero
        // exports rather than an error.
        File[] files = curDir.listFiles();
        if (files == null) {
            return success;
        }

        for (File f : files) {
            if (f.isDirectory()) {
                // topDir and topRelPath stay fixed through the recursion, so nested files keep
                // their path relative to the original top directory.
                success += exportDirRec(resolver, topDir, f, topRelPath, keepSrcPathFile);
                continue;
            }

            if (!f.isFile()) {
                continue;
            }

            // base = 导出目标底目录（含 topDir name）
            // sub = f 所在目录相对 topDir 的子路径（f 直接在 topDir 下时为空）
            final String sub = relativizeDir(topDir, f.getParentFile());
            // Example: for a file in topDir/a/b with topRelPath "Movies/clips", sub is "a/b" and
            // the target is "Movies/clips/a/b".
            final String targetBase = joinRelPath(topRelPath, sub);

            final String mimeType = guessMime(f.getName(), keepSrcPathFile);
            boolean ok = exportOneFile(
                    resolver,
                    f,
                    f.getName(),
                    mimeType,
                    targetBase,
                    keepSrcPathFile
            );

            if (ok) {
                success++;
            }
        }
        return success;
    }

    private static boolean exportOneFile(
            ContentResolver resolver,
            File src,
            String displayName,
            String mimeType,
            String relativePath,
            boolean keepSrcPathFile
    ) {
        // Media MIME types go to their media collection, and everything else goes to the generic
        // Files collection.
        final Uri collection = pickCollectionByMime(mimeType, keepSrcPathFile);
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType == null
                ? "application/octet-stream"
                : mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, normalizeRelPath(relativePath));

        // Android 10+ 写入期间标记 is_pending
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The pending flag keeps the row marked as incomplete until the copy below finishes
            // and clears it.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }

        Uri itemUri = null;
        try {
            // A null Uri from insert means no row was created, so false is returned and nothing
            // needs deleting.
            itemUri = resolver.insert(collection, values);
            if (itemUri == null) {
                return false;
            }

            // Both streams are closed on exit, including on an early return or an exception.
            try (FileInputStream fis = new FileInputStream(src);
                 OutputStream os = resolver.openOutputStream(itemUri)) {
                if (os == null) {
                    return false;
                }

                byte[] buf = new byte[8 * 1024];
                int n;
                // read returns -1 at end of file, which ends the copy; each chunk is at most 8
                // KiB.
                while ((n = fis.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }
                os.flush();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues done = new ContentValues();
                done.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(itemUri, done, null, null);
            }

            return true;
        } catch (Throwable t) {
            // Any failure after insert deletes the new row so no half-written entry stays behind,
            // and a failed delete is only logged.
            Log.e(TAG, "exportOneFile: failed: insert itemUri failed: " + itemUri + ", " + t.getMessage());
            if (itemUri != null) {
                try {
                    resolver.delete(itemUri, null, null);
                } catch (Throwable tt) {
                    Log.e(TAG, "exportOneFile: failed: delete itemUri failed: " + itemUri + ", " + tt.getMessage());
                }
            }
            return false;
        }
    }

    private static Uri pickCollectionByMime(String mimeType, boolean keepSrcPathFile) {
        // A null MIME type is treated as application/octet-stream, which falls through to the
        // Files collection.
        String mime = (mimeType == null) ? "application/octet-stream" : mimeType;

        if (!keepSrcPathFile) {
            if (mime.startsWith("video/")) {
                return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            if (mime.startsWith("image/")) {
                return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            if (mime.startsWith("audio/")) {
                return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
        }

        // Every case not matched above, and every call with keepSrcPathFile set, uses the external
        // Files collection.
        return MediaStore.Files.getContentUri("external");
    }

    private static String guessMime(String name, boolean keepSrcPathFile) {
        if (keepSrcPathFile) {
            return "application/octet-stream";
        }

        // Example: "Clip.MP4" gives extension "mp4" and MIME "video/mp4"; "noext" or "trail."
        // gives "" and application/octet-stream.
        final int pos = name.lastIndexOf('.');
        final String ext = (pos >= 0 && pos < name.length() - 1) ?
                name.substring(pos + 1).toLowerCase(Locale.ROOT) :
                "";

        if (!ext.isEmpty()) {
            String m = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (m != null) {
                return m;
            }
        }
        return "application/octet-stream";
    }

    /** Dir 相对路径：返回 curDir 相对于 baseDir 的路径，如 "a/b" */
    private static String relativizeDir(File baseDir, File curDir) {
        if (baseDir == null || curDir == null) {
            return "";
        }
        // Example: base "/a/top" and cur "/a/top/x/y" give "x/y"; cur equal to base gives "", and
        // the separator check keeps "/a/top2" from matching "/a/top".
        final String basePath = baseDir.getAbsolutePath();
        final String curPath = curDir.getAbsolutePath();
        if (curPath.equals(basePath)) {
            return "";
        }
        if (curPath.startsWith(basePath + File.separator)) {
            return curPath.substring((basePath + File.separator).length());
        }
        // fallback：不相关则丢进根
        return "";
    }

    /**
     * Example: " \Movies//proj/ " is trimmed, has its backslashes turned into slashes, loses
     * leading and trailing slashes, and collapses repeated slashes, giving "Movies/proj".
     */
    private static String normalizeRelPath(String relativePath) {
        if (relativePath == null) {
            return "";
        }

        String p = relativePath.trim();
        if (p.isEmpty()) {
            return "";
        }

        // 统一斜杠，去掉前后 "/", 折叠 "//"
        p = p.replace('\\', '/');

        int i = 0;
        int j = p.length();
        while (i < j && p.charAt(i) == '/') i++;
        while (j > i && p.charAt(j - 1) == '/') j--;
        if (j <= i) {
            return "";
        }

        p = p.substring(i, j);
        // Collapsing repeats until none remain turns a run such as "a////b" into "a/b".
        while (p.contains("//")) {
            p = p.replace("//", "/");
        }
        return p;
    }

    /**
     * Both parts are normalized before joining, so ("Movies/", "/proj") gives "Movies/proj", and
     * an empty side returns the other side alone.
     */
    private static String joinRelPath(String a, String b) {
        final String x = normalizeRelPath(a);
        final String y = normalizeRelPath(b);
        if (x.isEmpty()) {
            return y;
        }
        if (y.isEmpty()) {
            return x;
        }
        return x + "/" + y;
    }

    // Hooked `Activity#startActivity`
    private static void startActivityWithHook(Activity activity, Intent intent, String md5) {
        // The hook's preInvoke can cancel the launch. postInvoke is then called with false and
        // startActivity is skipped; otherwise it is called with true after the launch.
        HeliosApiHook hook = new HeliosApiHook();
        Object[] args = new Object[]{intent};
        ExtraInfo extraInfo = new ExtraInfo(
                false,
                "(Landroid/content/Intent;)V",
                md5
        );
        Result preResult = hook.preInvoke(11098, "android/app/Activity", "startActivity", activity, args, "void", extraInfo);
        if (preResult.isIntercept()) {
            hook.postInvoke(null, 11098, "android/app/Activity", "startActivity", activity, args, extraInfo, false);
            return;
        }

        activity.startActivity(intent);
        hook.postInvoke(null, 11098, "android/app/Activity", "startActivity", activity, args, extraInfo, true);
    }
}
