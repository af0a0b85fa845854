/*
 * Contract for one multipart part that writes its own boundary header and data into the shared
 * proxy stream.
 */
package com.bytedance.crash.upload.network;

import java.io.IOException;

public interface NpthTypedOutput {
    void write(ProxyOutputStream os) throws IOException;
}
