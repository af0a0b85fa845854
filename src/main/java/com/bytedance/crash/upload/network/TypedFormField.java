/*
 * Writes one text field as a multipart part, made of a text/plain header that names the charset,
 * the value bytes and a closing CRLF. Either a String or a byte array is supplied. A supplied byte
 * array takes precedence, and a String is converted to bytes only when the field is written.
 */
package com.bytedance.crash.upload.network;

import static com.bytedance.crash.upload.network.MultipartUtilityService.LINE_FEED;

import java.io.IOException;

public class TypedFormField implements NpthTypedOutput{
    private final String boundary;
    private final String name;
    private String value;
    private final String charset;
    /**
     * Each constructor sets only one of value and bytes. If the one that was set is null, write
     * throws a NullPointerException after the header is out, and writeAll then skips the rest of
     * this part.
     */
    private byte[] bytes;


    public TypedFormField(String boundary, String name, String value, String charset) {
        this.boundary = boundary;
        this.name = name;
        this.value = value;
        this.charset = charset;
    }

    public TypedFormField(String boundary, String name, byte[] bytes, String charset) {
        this.boundary = boundary;
        this.name = name;
        this.bytes = bytes;
        this.charset = charset;
    }


    private void writeBytes(byte[] bytes, ProxyOutputStream dataOutputStream) throws IOException {
        dataOutputStream.write(bytes);
    }

    @Override
    public void write(ProxyOutputStream dataOutputStream) throws IOException {
        StringBuilder builder = new StringBuilder("--");
        builder.append(boundary);
        builder.append(LINE_FEED);
        builder.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        builder.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        builder.append(LINE_FEED);

        // IOExceptions in this method are rethrown, so a failed field aborts writeAll,
        // like file parts.
        try {
            writeBytes(builder.toString().getBytes(), dataOutputStream);
        } catch (IOException e) {
            throw e;
        }

        byte[] bytes = this.bytes;
        if (bytes == null) {
            // String.getBytes() uses the platform default charset; the charset field appears only
            // in the header.
            bytes = value.getBytes();
        }
        try {
            writeBytes(bytes, dataOutputStream);
            writeBytes(LINE_FEED.getBytes(), dataOutputStream);
        } catch (IOException e) {
            throw e;
        }
    }
}
