/*
 * Stand-in for TTNet's Retrofit fork (not served by any registry): a request body that writes
 * itself to the connection's stream.
 */
package com.bytedance.retrofit2.mime;

import java.io.IOException;
import java.io.OutputStream;

public interface TypedOutput {
    String fileName();

    String mimeType();

    /** -1 when the length is not known before writing. */
    long length();

    void writeTo(OutputStream out) throws IOException;

    String md5Stub();
}
