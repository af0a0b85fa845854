/*
 * Writes one file as a multipart part: a boundary header naming the part, the file's raw bytes
 * copied in 8 KiB chunks, and then a CRLF. The file is opened only at write time, so it must still
 * exist then. A missing file throws from FileInputStream, and writeAll rethrows that error, which
 * aborts the upload.
 */
package com.bytedance.crash.upload.network;

import static com.bytedance.crash.upload.network.MultipartUtilityService.LINE_FEED;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class TypedFilePart implements NpthTypedOutput {
    private static final int BUFFER_SIZE = 8192;
    final File uploadFile;
    final Map<String, String> keyValues;
    final String boundary;
    final String fieldName;

    public TypedFilePart(String boundary, String fieldName, File uploadFile, Map<String, String> keyValues) {
        this.uploadFile = uploadFile;
        this.keyValues = keyValues;
        this.boundary = boundary;
        this.fieldName = fieldName;
    }

    @Override
    public void write(ProxyOutputStream dataOutputStream) throws IOException {
        addHeader(dataOutputStream, fieldName, keyValues);
        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead = -1;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                dataOutputStream.write(buffer, 0, bytesRead);
            }
        } finally {
            inputStream.close();
        }
        // This CRLF separates the file data from the next delimiter.
        dataOutputStream.write(LINE_FEED.getBytes());

    }

    /**
     * With boundary AAA1AAA and name log, this writes: --AAA1AAA, CRLF, Content-Disposition:
     * form-data; name="log"; filename="log", CRLF, Content-Transfer-Encoding: binary, then two
     * CRLFs. Extra map entries are appended in iteration order, for example ; md5="x".
     */
    private void addHeader(ProxyOutputStream outputStream, String fileName, Map<String, String> fileNamePair) throws IOException {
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
}
