/*
 * Packs a list of files and directories into one zip archive streamed straight into a multipart
 * part, and also provides helpers that zip a directory into a file on disk. write emits the part
 * header, then the archive, then a CRLF. The archive goes through ProxyOutputStream.getStream, so
 * it is gzipped when that is enabled. Closing the ZipOutputStream does not end the request stream
 * because the proxy's inner stream ignores close. The boolean zip overload handles one top-level
 * item, and the String overload recurses under an entry path.
 */
package com.bytedance.crash.upload.network;

import static com.bytedance.crash.upload.network.MultipartUtilityService.LINE_FEED;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TypedZipFilePart implements NpthTypedOutput {
    private final String fieldName;
    private final Map<String, String> keyValues;
    private final List<File> updateDir;
    private final String boundary;

    public TypedZipFilePart(String boundary, String fieldName, Map<String, String> keyValues, List<File> updateDir) {
        this.fieldName = fieldName;
        this.keyValues = keyValues;
        this.updateDir = updateDir;
        this.boundary = boundary;
    }

    @Override
    public void write(ProxyOutputStream dataOutputStream) throws IOException {
        addFilePartSplit(dataOutputStream, fieldName, keyValues);
        // Closing the archive here only reaches the proxy's no-op close, so later parts can still
        // be written.
        zip(dataOutputStream.getStream(), updateDir);
        dataOutputStream.write(LINE_FEED.getBytes());
    }

    private void addFilePartSplit(ProxyOutputStream outputStream, String fileName, Map<String, String> fileNamePair) throws IOException {
        StringBuilder builder = new StringBuilder("--");
        builder.append(boundary);
        builder.append(LINE_FEED);
        builder.append("Content-Disposition: form-data; name=\"").append(fileName)
                .append("\"; filename=\"").append(fileName).append("\"");
        if (fileNamePair != null) {
            Set<Map.Entry<String, String>> entries = fileNamePair.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                builder.append("; ").append(entry.getKey()).append("=\"").append(entry.getValue()).append("\"");
            }
        }
        builder.append(LINE_FEED);
        builder.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        builder.append(LINE_FEED);
        outputStream.write(builder.toString().getBytes());
    }

    public static void zip(OutputStream dataOutputStream, List<File> updateDir) throws IOException {
        // An empty list writes no archive, so the part holds only its header and a CRLF.
        if(updateDir.size() == 0){
            return;
        }

        ZipOutputStream zipOutputStream = null;
        try {
            zipOutputStream = new ZipOutputStream(dataOutputStream);
            // A directory entry named "/" precedes every item.
            ZipEntry zipEntry = new ZipEntry("/");
            zipOutputStream.putNextEntry(zipEntry);
            for (File item : updateDir) {
                // Passing true puts a directory's children at the archive root. For example, a
                // directory holding a.txt and sub/b.txt yields the entries "a.txt", "sub/" and
                // "sub/b.txt".
                zip(zipOutputStream, item, true);
            }
            // finish writes the zip central directory before the CRLF that ends the part.
            zipOutputStream.finish();
        } finally {
            close(zipOutputStream);

        }
    }


    
    /**
     * The source directory comes first and the target zip file second.
     */
    public static void zip(String fileDir, String dzyFile) throws Exception {
        File fileDIR = new File(fileDir);
        zip(dzyFile, fileDIR);
    }

    private static void zip(String zipFile, File fileDir) throws Exception {
        ZipOutputStream out = null;
        try {
            File f = new File(zipFile);
            File parent = f.getParentFile();
            if (parent != null) {
                // Missing parent directories are created; an existing target file is overwritten.
                parent.mkdirs();
            }
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            // An empty path puts the directory's children at the archive root with no prefix.
            zip(out, fileDir, "");
            out.finish();
        } finally {
            close(out);
        }
    }

    private static void zip(ZipOutputStream zos, File fileDir, boolean fileCatalog) throws IOException {
        // Null or missing items are skipped silently.
        if (null == fileDir || !fileDir.exists()) {
            return;
        }
        // Passing false keeps a directory under its own name instead of flattening it.
        if (!fileCatalog && fileDir.isDirectory()) {
            zip(zos, fileDir, fileDir.getName());
            return;
        }
        File[] files = null;
        if (fileDir.isDirectory()) {
            files = fileDir.listFiles();
        } else {
            files = new File[1];
            files[0] = fileDir;
        }
        // listFiles returns null when the directory cannot be read, and the item is then skipped.
        if (null == files) {
            return;
        }
        for (File curFile : files) {
            zip(zos, curFile, curFile.getName());
        }
    }

    private static void zip(ZipOutputStream zos, File fileDir, String filePath) throws IOException {
        if (null == fileDir || !fileDir.exists()) {
            return;
        }
        FileInputStream fis = null;
        if (fileDir.isDirectory()) {
            File[] files = fileDir.listFiles();
            // An unreadable directory is skipped entirely, including its own entry.
            if (null == files) {
                return;
            }
            ZipEntry paths = new ZipEntry(filePath + "/");
            zos.putNextEntry(paths);
            // An empty path avoids a leading slash on child entries.
            String pathPrex = filePath.length() == 0 ? "" : filePath + "/";
            for (File curFile : files) {
                zip(zos, curFile, pathPrex + curFile.getName());
            }
        } else {
            // File contents are copied in 4 KiB chunks into an entry named by the full relative
            // path. The entry is closed implicitly by the next putNextEntry or by finish.
            ZipEntry paths = new ZipEntry(filePath);
            zos.putNextEntry(paths);
            try {
                fis = new FileInputStream(fileDir);
                byte[] bytes = new byte[1024 * 4];
                int nBytesRead = -1;
                while (-1 != (nBytesRead = fis.read(bytes))) {
                    zos.write(bytes, 0, nBytesRead);
                }
            } finally {
                close(fis);
            }
        }
    }

    /**
     * A null argument is ignored, and any failure while closing is swallowed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable t) {
            }
        }
    }
}
