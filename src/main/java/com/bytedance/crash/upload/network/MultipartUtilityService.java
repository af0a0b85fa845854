/*
 * Builds a multipart/form-data body lazily and uploads it through TTNet. The add methods only
 * queue NpthTypedOutput parts that share one boundary. finish() hands this object, as a
 * TypedOutput, to the Retrofit report call. When the network layer calls writeTo, the queued parts
 * are written in insertion order into a ProxyOutputStream, which gzips them when requested,
 * followed by the closing boundary. Parts must be added before finish(), and the response body
 * comes back as a String together with the status code.
 */
package com.bytedance.crash.upload.network;

import android.util.Log;
import android.util.Pair;

import com.bytedance.crash.NpthNetworkApi;
import com.bytedance.crash.service.IMultipartService;
import com.bytedance.crash.service.INetworkCallback;
import com.bytedance.frameworks.baselib.network.http.cronet.impl.CronetIOException;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.ttnet.utils.RetrofitUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MultipartUtilityService implements IMultipartService, TypedOutput {

    private final String requestURL;
    private final String charset;
    /**
     * Fixed per instance, for example "AAA12345AAA" when the clock reads 12345. It appears in
     * every part header, in the closing delimiter and in the Content-Type.
     */
    private final String boundary;
    /**
     * Set only when writeTo runs, so calling writeAll before that fails with a
     * NullPointerException.
     */
    private ProxyOutputStream outputStream;


    public final static String LINE_FEED = "\r\n";
    private final boolean gzip;

    /**
     * Parts are written in the order they were added.
     */
    private LinkedList<NpthTypedOutput> outputs = new LinkedList<>();


    public MultipartUtilityService(String requestURL, String charset, boolean gzip) {
        this.charset = charset;
        this.gzip = gzip;
        this.requestURL = requestURL;
        this.boundary = "AAA" + System.currentTimeMillis() + "AAA";
    }


    private void initWithStream(OutputStream os) throws IOException {
        // The outputs list is never cleared, so a repeated writeTo gets a fresh wrapper and writes
        // the whole body again.
        outputStream = new ProxyOutputStream(gzip, os);
    }

    /**
     * 添加表单text字段到Form request
     *
     * @param name  the name of the form
     * @param value 字段的值.
     */
    @Override
    public void addFormField(String name, String value) {
        // The value is encoded only when the body is written.
        outputs.add(new TypedFormField(boundary, name, value, charset));
    }

    /**
     * 添加表单text字段到Form request
     *
     * @param name  the name of the form
     * @param value 字段的值.
     */
    @Override
    public void addFormField(String name, byte[] value) {
        outputs.add(new TypedFormField(boundary, name, value, charset));
    }

    @Override
    public void addFilePart(String fileKey, File uploadFile) {
        // fileKey serves as both the part name and the filename, with no extra attributes.
        outputs.add(new TypedFilePart(boundary, fileKey, uploadFile, null));
    }

    @Override
    public void addFilePart(File uploadFile, Map<String, String> fileNamePair) throws IOException {
        // The local file name becomes the part name and the filename, and fileNamePair adds extra
        // Content-Disposition attributes.
        outputs.add(new TypedFilePart(boundary, uploadFile.getName(), uploadFile, fileNamePair));
    }

    @Override
    public void addFilePart(File uploadFile, String filePathFromRemote, Map<String, String> fileNamePair) throws IOException {
        // filePathFromRemote replaces the local file name as the part name and the filename.
        outputs.add(new TypedFilePart(boundary, filePathFromRemote, uploadFile, fileNamePair));
    }

    @Override
    public void addGZIPFilePart(String fieldName, List<File> updateDir) {
        // All listed files and directories are zipped into this single part at write time.
        outputs.add(new TypedZipFilePart(boundary, fieldName, null, updateDir));
    }

    /**
     * 完成request
     *
     * @return 返回response
     * @throws IOException
     */
    @Override
    public Pair<Integer, String> finish() throws IOException {
        String mime = "multipart/form-data; boundary=" + boundary;
        // The Content-Encoding header is "gzip" when compression is on and an empty string
        // otherwise.
        Pair<Integer, byte[]> integerPair = requestInner(requestURL, this, mime, gzip ? "gzip" : "");
        // The body is decoded with the platform default charset; a missing body gives a null
        // string.
        return new Pair<>(integerPair.first, integerPair.second == null ? null : new String(integerPair.second));
    }

    /**
     * This is the writeTo path: notify the callback, wrap the network stream, then write every
     * part.
     */
    private void finish(OutputStream os) throws IOException {

        INetworkCallback callback = NpthNetworkApi.getNetworkCallback();
        if (callback != null) {
            try {
                callback.onCallback("ttnet");
            } catch (Throwable t) {

            }
        }

        initWithStream(os);

        writeAll();

    }

    public void writeAll() throws IOException {

        for (NpthTypedOutput output : outputs) {
            try {
                // An IOException from a part aborts the body and reaches the network layer. Any
                // other Throwable skips that part, but bytes it already wrote remain in the
                // stream.
                output.write(outputStream);
            } catch (IOException e) {
                throw e;
            } catch (Throwable e) {
            }
        }

        /**
         * End of multipart/form-data.
         */
        byte[] end = (LINE_FEED + "--" + boundary + "--" + LINE_FEED).getBytes();
        outputStream.write(end);
        // Completes the gzip trailer or flushes, without closing the network layer's stream.
        outputStream.finish();

    }


    /**
     * Failures that carry no status leave status_code at 0 and response at null.
     */
    private static Pair<Integer, byte[]> requestInner(final String url, final TypedOutput typedOutput, String mimeType, String contentEncoding) {
        int status_code = 0;
        byte[] response = null;
        List<Header> headers = Arrays.asList(
                new Header("Content-Type", mimeType),
                new Header("Content-Encoding", contentEncoding),
                new Header("Accept-Encoding", "gzip")
        );
        final RetrofitCrashService anInterface = RetrofitUtils.createSsService(url, RetrofitCrashService.class);
        Call<TypedInput> call = anInterface.report(url, typedOutput, headers, false);

        try {
            SsResponse<TypedInput> ssResponse = call.execute();
            response = DefaultTTNetImpl.toByteArray(ssResponse.body().in());
            status_code = ssResponse.code();
        } catch (Throwable e) {
            try {
                if(e instanceof HttpResponseException){
                    status_code = ((HttpResponseException)e).getStatusCode();
                }
                if(e instanceof CronetIOException){
                    status_code = ((CronetIOException)e).getStatusCode();
                }
            } catch (Exception exc) {
            }
        }
        // Logged whatever the outcome.
        Log.i("npth", "success request ttnet");
        return new Pair<>(status_code, response);
    }


    @Override
    public String mimeType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public String fileName() {
        return null;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        finish(outputStream);
    }

    @Override
    public long length() {
        // -1 signals an unknown length, because the body is streamed and may be compressed.
        return -1L;
    }

    @Override
    public String md5Stub() {
        return null;
    }
}
