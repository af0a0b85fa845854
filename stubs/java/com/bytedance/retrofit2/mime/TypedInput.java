/*
 * Stand-in for TTNet's Retrofit fork (not served by any registry): a response (or request) body
 * that can be read as a stream, with its MIME type and length.
 */
package com.bytedance.retrofit2.mime;

import java.io.IOException;
import java.io.InputStream;

public interface TypedInput {
    String mimeType();

    long length();

    InputStream in() throws IOException;
}
