/*
 * Routes multipart body bytes through a gzip stream or directly through a data stream over the
 * network's output stream, chosen once in the constructor. Both inner streams ignore close(), and
 * the gzip one also ignores finish(). Because of this, wrapping code such as the ZipOutputStream
 * closed by TypedZipFilePart cannot end the request stream early. Only this class's finish()
 * completes compression or flushes the data.
 */
package com.bytedance.crash.upload.network;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class ProxyOutputStream {

    private ZipWithZipOutputStream gzipOutputStream;
    private DataWithoutCloseStream dataOutputStream;
    /**
     * Exactly one of the two inner streams is non-null, matching this flag.
     */
    private boolean gzip;

    public ProxyOutputStream(boolean gzip, OutputStream os) throws IOException {
        this.gzip = gzip;
        if (gzip) {
            gzipOutputStream = new ZipWithZipOutputStream(os);
        } else {
            dataOutputStream = new DataWithoutCloseStream(os);
        }
    }


    public void write(byte[] file) throws IOException {
        if(gzip){
            gzipOutputStream.write(file);
        } else {
            dataOutputStream.write(file);
        }
    }

    /**
     * 调用相关的类的完成类方法&flush其流
     *
     * @throws IOException
     */
    public void finish() throws IOException {
        if(gzip){
            // Writes the remaining deflated data and the gzip trailer while leaving the underlying
            // stream open.
            gzipOutputStream.realFinish();
        } else {
            dataOutputStream.flush();
        }
    }

    public synchronized void write(byte[] buffer, int offset, int nBytesRead) throws IOException {
        if(gzip){
            gzipOutputStream.write(buffer, offset , nBytesRead);
        } else {
            dataOutputStream.write(buffer, offset, nBytesRead);
        }
    }

    /**
     * Writes made through the returned stream bypass the proxy methods but are still compressed
     * when gzip is on.
     */
    public OutputStream getStream() {
        if(gzip){
            return gzipOutputStream;
        }
        return dataOutputStream;

    }


    private static class ZipWithZipOutputStream extends GZIPOutputStream {
        public ZipWithZipOutputStream(OutputStream out, int size) throws IOException {
            super(out, size);
        }

        public ZipWithZipOutputStream(OutputStream out) throws IOException {
            super(out);
        }

        public void realFinish() throws IOException {
            super.finish();
        }

        /**
         * No-op, so a wrapper's finish cannot end compression before every part is written; only
         * realFinish does that.
         */
        @Override
        public void finish() {
        }

        public void realClose() throws IOException {
            super.close();
        }

        @Override
        public void close() {
        }
    }

    private class DataWithoutCloseStream extends DataOutputStream {
        public DataWithoutCloseStream(OutputStream os) {
            super(os);
        }

        public void realClose() throws IOException {
            super.close();
        }

        @Override
        public void close() {
        }

    }

}
