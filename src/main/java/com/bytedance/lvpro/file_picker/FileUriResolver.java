/*
 * Turns a picked content or file Uri into a three-slot string array holding the Uri text, a
 * cleaned display name and an optional filesystem path. resolvePickedItem first queries the
 * provider's display name. It strips any path prefix and control characters from it, then appends
 * an extension from the provider's MIME type when the name has none. Only after that, and only if
 * asked, does it call getRealPath. getRealPath tries provider-specific strategies in a fixed order
 * (photo-picker ids, three document authorities, generic content, file scheme), and several of
 * them read the MediaStore DATA column through getDataColumn. Every resolver query goes through
 * queryWithHook, where a HeliosApiHook pre-invoke step may intercept the call and supply the
 * cursor itself.
 */
package com.bytedance.lvpro.file_picker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.helios.statichook.api.HeliosApiHook;
import com.bytedance.helios.statichook.api.Result;

/** File uri resolve */
public final class FileUriResolver {

    private static final String TAG = "FileUriResolver";

    private FileUriResolver() {}

    /**
     * 解析外部文件选择对象，并根据参数决定是否解析 realPath
     *
     * @return 成功返回 String[]；失败则返回 null
     * <p>- 模式1（needRealPath=false）：{ uriString, displayName, "" }，长度固定为 3
     * <p>- 模式2（needRealPath=true） ：{ uriString, displayName, realPath }，长度固定为 3；若拿不到真实路径，realPath 置为空串 ""（不返回 null）
     */
    public static String[] resolvePickedItem(Context context, Uri uri, boolean needRealPath) {
        // Null input yields null, the same outcome as a missing display name, so callers only need
        // a single null check.
        if (context == null || uri == null) return null;

        // -----------------------------
        // Op1: UriToString (trim nothing, keep exact)
        // -----------------------------
        String uriString = uri.toString();

        // -----------------------------
        // Op2: QueryName -> displayName
        // -----------------------------
        String nameRaw = handleQueryDisplayNameStrict(context, uri);
        // handleQueryDisplayNameStrict never returns null and turns any failure into "", so the
        // trim inside handleVerifyDisplayName cannot hit a null; an empty or unusable name ends up
        // empty here.
        String displayName = handleVerifyDisplayName(nameRaw);
        if (TextUtils.isEmpty(displayName)) {
            // displayName 没有就不返回
            return null;
        }

        // -----------------------------
        // Op3: AppendExtensionIfMissing（仅当没后缀且能从 mime 推导时才补）
        // -----------------------------
        String mimeType = handleQueryMimeType(context, uri);
        // For example, a name "report" with MIME "application/pdf" becomes "report.pdf", while
        // "report.txt" or a missing MIME type leaves the name unchanged.
        String fileNameWithExt = handleAppendExtensionIfMissing(displayName, mimeType);

        // The array length stays 3 in both modes, so callers can always index slot 2.
        if (!needRealPath) {
            // Mode1: 不解析路径，realPath 为空串
            return new String[]{ uriString, fileNameWithExt, "" };
        }

        // -----------------------------
        // Mode2: 追加 realPath，同样是 [] 返回
        // -----------------------------
        String realPath = getRealPath(context, uri);
        // Both null and "" from getRealPath collapse to "", so slot 2 is never null.
        if (TextUtils.isEmpty(realPath)) {
            realPath = ""; // 路径拿不到也不丢整个结果
        }

        return new String[]{ uriString, fileNameWithExt, realPath };
    }

    /** 0 外部功能-获取真实文件路径 */
    public static String getRealPath(Context context, String uriString) {
        // Any parse or resolution throwable becomes null, matching the null returned for a null
        // context or empty string.
        if (context == null || TextUtils.isEmpty(uriString)) return null;
        try {
            return getRealPath(context, Uri.parse(uriString));
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Strategies run in order and the first branch that returns wins. A document Uri whose
     * authority matches none of the three checks falls through to the generic content branch
     * below.
     */
    public static String getRealPath(Context context, Uri uri) {
        if (context == null || uri == null) return null;

        // Photo picker（/picker/...）策略
        if (isPhotoPickerUri(uri)) {
            // Only a last segment that parses as a long, such as 162, is used as a MediaStore _id;
            // otherwise the Uri is handled by the later branches.
            String mediaIdStr = uri.getLastPathSegment(); // e.g. 162
            if (!TextUtils.isEmpty(mediaIdStr) && isNumeric(mediaIdStr)) {
                // 不要用 getPath()/path=/picker/...，用 MediaStore 反查 DATA
                String p = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{mediaIdStr});
                // The id is tried in the images collection first and then in videos; if both miss,
                // resolution continues with the document and content branches.
                if (p == null) {
                    p = getDataColumn(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{mediaIdStr});
                }
                if (p != null) return p;
            }
        }

        //  DocumentProvider（SAF）
        if (DocumentsContract.isDocumentUri(context, uri)) {

            //  ExternalStorageDocument: primary:Pictures/xxx.jpg
            if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // For docId "primary:Pictures/a:b.jpg", the split with limit 2 gives type
                // "primary" and rel "Pictures/a:b.jpg", keeping later colons in the path.
                String[] split = safeSplit2(docId, ":");
                if (split == null) return null;
                String type = split[0];
                String rel = split[1];

                // Only the primary volume maps to a path, for example the external storage
                // directory plus "/Pictures/xxx.jpg"; any other volume id returns null.
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + rel;
                }
                return null;
            }

            //  DownloadsDocument（docId 可能是数字，也可能是 raw:xxx）
            else if (isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);

                // raw:xxx
                if (!TextUtils.isEmpty(id) && id.startsWith("raw:")) {
                    // For id "raw:/storage/emulated/0/Download/a.pdf", the text after the prefix,
                    // "/storage/emulated/0/Download/a.pdf", is returned as the path.
                    return id.substring("raw:".length());
                }

                // 常见 downloads provider
                String[] contentUriPrefixesToTry = new String[]{
                        "content://downloads/public_downloads",
                        "content://downloads/my_downloads",
                        "content://downloads/all_downloads"
                };
                // Each prefix is tried with the numeric id until one yields a DATA value. A
                // non-numeric or null id makes parseLong throw on every pass, and that throwable
                // is swallowed, so the method ends with null.
                for (String prefix : contentUriPrefixesToTry) {
                    try {
                        long idLong = Long.parseLong(id);
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse(prefix), idLong);
                        String p = getDataColumn(context, contentUri, null, null);
                        if (p != null) return p;
                    } catch (Throwable ignored) {
                    }
                }
                return null;
            }
            //  MediaDocument（docId 如 image:162 / video:xx）
            else if (isMediaDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = safeSplit2(docId, ":");
                if (split == null) return null;

                String type = split[0];
                String idValue = split[1];

                // Only image, video and audio types map to a MediaStore collection; for example
                // "image:162" queries the images collection with _id 162, and any other type
                // returns null.
                Uri baseUri = null;
                if ("image".equals(type)) baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(type)) baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(type)) baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                else return null;

                return getDataColumn(context, baseUri, "_id=?", new String[]{idValue});
            }
        }

        //  普通 content://（非 document，比如 FileProvider / Gallery content provider）
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (isGooglePhotosUri(uri)) {
                // For this authority the last path segment itself is returned as the path, without
                // a query.
                return uri.getLastPathSegment();
            }
            // Other content Uris are queried directly for the DATA column, which yields null when
            // the provider lacks that column or returns no row.
            return getDataColumn(context, uri, null, null);
        }

        //  file://
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // For file Uris the decoded path of the Uri is the result.
            return uri.getPath();
        }

        //  实在拿不到就返回 null
        return null;
    }

    /**
     * getType may return null for an unknown type, and failures become ""; callers treat both as
     * "no MIME type" through TextUtils.isEmpty.
     */
    private static String handleQueryMimeType(Context context, Uri uri) {
        try {
            ContentResolver cr = context.getContentResolver();
            return cr.getType(uri);
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Reads DISPLAY_NAME from the first row only. A null cursor, an empty cursor, a missing
     * column, a null value or any throwable all give "", and the cursor is closed in every case.
     */
    private static String handleQueryDisplayNameStrict(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            cursor = queryWithHook(cr, uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null, "dzBzEgAjS8/YVFkiQFyIcDwCzIBOU6DhXnB8CVtj2IiGH/ZzTkL6CTjSf0RNn54=");
            if (cursor == null || !cursor.moveToFirst()) return "";

            int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (idx < 0) return "";

            String v = cursor.getString(idx);
            return v != null ? v : "";
        } catch (Throwable ignored) {
            return "";
        } finally {
            try {
                if (cursor != null) cursor.close();
            } catch (Throwable ignored) {}
        }
    }

    // Op2: verifyDisplayName
    private static String handleVerifyDisplayName(String nameRaw) {
        // Example: " dir/sub\clip.. " is trimmed, cut after the last '/' or '\' to "clip..", then
        // loses its trailing dots and becomes "clip".
        String name = nameRaw.trim();

        // 去掉路径
        {
            int posUnix = name.lastIndexOf('/');
            int posWin = name.lastIndexOf('\\');
            int pos = Math.max(posUnix, posWin);
            if (pos >= 0) {
                // A name ending in a separator, such as "folder/", has nothing after it and is
                // rejected as empty.
                if (pos + 1 >= name.length()) return "";
                name = name.substring(pos + 1).trim();
            }
        }

        // 拒绝路径穿越
        if (name.isEmpty() || name.contains("./") || name.contains("../")) return "";

        // 移除控制字符 + trim
        name = name.replaceAll("\\p{Cntrl}+", "").trim();

        // 去掉结尾空格和点
        while (name.endsWith(".") || name.endsWith(" ")) {
            // The loop drops trailing dots and spaces one character at a time, trimming again
            // after each step, so "a . " becomes "a"; a name made only of dots and spaces becomes
            // "".
            name = name.substring(0, name.length() - 1).trim();
            if (name.isEmpty()) return "";
        }
        return name;
    }

    //  仅当：没有后缀 + mimeType 能推导出扩展名 => 才补
    private static String handleAppendExtensionIfMissing(String displayName, String mimeType) {
        // A dot followed by at least one character counts as an extension, so ".hidden" and "a.b"
        // are kept as is; a name with no dot gets an extension appended.
        int idx = displayName.lastIndexOf('.');
        boolean hasExt = idx >= 0 && (idx + 1) < displayName.length();
        if (hasExt) return displayName;

        // 没 mimeType，直接返回（不补）
        if (TextUtils.isEmpty(mimeType)) return displayName;

        // 从 mimeType 得扩展名，没有就不补
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        // MimeTypeMap returns null for MIME types it does not know, and then the name is returned
        // without an extension.
        if (TextUtils.isEmpty(ext)) return displayName;

        // 若原名字以 '.' 结尾，先去掉再补，避免出现 ".."
        String base = displayName;
        // Trailing dots are removed before ".ext" is appended, so "clip." with "video/mp4" gives
        // "clip.mp4".
        while (base.endsWith(".")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "." + ext;
    }

    /**
     * Query _data column from MediaStore-like uris.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Returns the DATA value of the first matching row, or null when there is no cursor, no
        // row, or the query throws.
        if (context == null || uri == null) return null;

        Cursor cursor = null;
        final String[] projection = {MediaStore.MediaColumns.DATA};

        try {
            // android.content.ContentResolver#query
            cursor = queryWithHook(context.getContentResolver(), uri, projection, selection, selectionArgs, null, "dzBzEgAjS8/YVFkiQFyIcDwCzIBOU6DhXnB8CVtj2IiGH/ZzTkL6CTjSf0RNn54=");
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider does not expose DATA; the catch
                // below turns that into a null result.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                return cursor.getString(column_index);
            }
        } catch (Throwable ignored) {
        } finally {
            // The cursor is closed on every path, including after an early return from the try
            // block.
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Safe split to 2.
     */
    private static String[] safeSplit2(String s, String regex) {
        // The separator is used as a regex with limit 2, so only the first match splits the
        // string; input without the separator, or empty input, gives null.
        if (TextUtils.isEmpty(s)) return null;
        String[] arr = s.split(regex, 2);
        if (arr.length < 2) return null;
        return arr;
    }

    /** @return Whether the Uri authority is ExternalStorageProvider. */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /** @return Whether the Uri authority is DownloadsProvider. */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /** @return Whether the Uri authority is MediaProvider. */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /** @return Whether the Uri authority is Google Photos. */
    private static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /** Photo picker 常见 path: /picker/0/... */
    private static boolean isPhotoPickerUri(Uri uri) {
        // Any path containing the substring "picker" counts, for example "/picker/0/.../162".
        return uri.getPath() != null && uri.getPath().contains("picker");
    }

    /**
     * True only for strings that parse as a signed long, so "162" and "-5" pass, and values beyond
     * the long range fail.
     */
    private static boolean isNumeric(String s) {
        if (TextUtils.isEmpty(s)) return false;
        try {
            Long.parseLong(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // HOOKED
    private static Cursor queryWithHook(
            ContentResolver resolver,
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder,
            String md5
    ) {
        // A new hook wraps each query. The args array is built in the same order as the
        // ContentResolver.query parameters and is passed to both pre- and post-invoke.
        HeliosApiHook hook = new HeliosApiHook();
        Object[] args = new Object[]{uri, projection, selection, selectionArgs, sortOrder};
        ExtraInfo extraInfo = new ExtraInfo(
                false,
                "(Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;",
                md5
        );
        Result preResult = hook.preInvoke(
                240004,
                "android/content/ContentResolver",
                "query",
                resolver,
                args,
                "android.database.Cursor",
                extraInfo
        );
        // When the hook intercepts, the real query is skipped. postInvoke is told that with false,
        // and the hook's return value, which may be null, is used as the cursor.
        if (preResult.isIntercept()) {
            hook.postInvoke(null,
                    240004,
                    "android/content/ContentResolver",
                    "query",
                    resolver,
                    args,
                    extraInfo,
                    false
            );
            return (Cursor) preResult.getReturnValue();
        }
        // If the real query throws, postInvoke is not reached and the throwable propagates to the
        // caller, where each caller here catches it.
        Cursor result = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        hook.postInvoke(result,
                240004,
                "android/content/ContentResolver",
                "query",
                resolver,
                args,
                extraInfo,
                true
        );
        return result;
    }
}
