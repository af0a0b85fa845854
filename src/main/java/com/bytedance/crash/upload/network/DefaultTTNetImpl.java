/*
 * Sends crash-report HTTP requests through the TTNet Retrofit stack and returns the status code
 * and raw response body as a pair. doPost and doGet each create a RetrofitCrashService bound to
 * the URL, notify the optional network callback with the "ttnet" type, and then execute the call
 * synchronously. convertHeaderMap merges caller headers with those from the registered header
 * provider, and toByteArray drains the response body. Multipart uploads are handed off to
 * MultipartUtilityService.
 */
package com.bytedance.crash.upload.network;

import android.util.Pair;

import com.bytedance.crash.NpthNetworkApi;
import com.bytedance.crash.service.IHttpService;
import com.bytedance.crash.service.IMultipartService;
import com.bytedance.crash.service.INetworkCallback;
import com.bytedance.crash.service.IRequestHeaderProvider;
import com.bytedance.frameworks.baselib.network.http.cronet.impl.CronetIOException;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.ttnet.utils.RetrofitUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DefaultTTNetImpl implements IHttpService {
    /**
     * Tag passed to the network callback and to the header provider so they can tell this
     * transport apart.
     */
    public final static String TYPE = "ttnet";

    @Override
    public Pair<Integer, byte[]> doPost(String url, byte[] data, Map<String, String> headers) throws Exception {

        RetrofitCrashService retrofitCrashService = RetrofitUtils.createSsService(url, RetrofitCrashService.class);

        List<Header> headerList = convertHeaderMap(headers);

        // The callback runs before the request, and anything it throws is swallowed, so a failing
        // callback cannot stop the upload.
        INetworkCallback callback = NpthNetworkApi.getNetworkCallback();
        if (callback != null) {
            try {
                callback.onCallback(TYPE);
            } catch (Throwable t) {

            }
        }

        // status stays 0 and response stays null when execution throws anything other than the two
        // status-carrying exception types.
        int status = 0;
        byte[] response = null;
        Call<TypedInput> call = retrofitCrashService.report(url, new TypedByteArray("application/json; charset=utf-8", data), headerList, false);

        try {
            SsResponse<TypedInput> ssResponse = call.execute();
            // The body is read before the code is taken, so any failure while reading the body
            // also leaves status at 0.
            response = toByteArray(ssResponse.body().in());
            status = ssResponse.code();
        } catch (Throwable e) {
            try {
                if(e instanceof HttpResponseException){
                    status = ((HttpResponseException)e).getStatusCode();
                }
                if(e instanceof CronetIOException){
                    status = ((CronetIOException)e).getStatusCode();
                }
            } catch (Exception exc) {
            }
        }

        return new Pair<>(status, response);
    }

    @Override
    public Pair<Integer, byte[]> doGet(String url, Map<String, String> headers) throws Exception {

        // Only provider-supplied headers go into headerList; the caller's map is passed to fetch
        // as its own argument.
        List<Header> headerList = convertHeaderMap(null);

        RetrofitCrashService retrofitCrashService = RetrofitUtils.createSsService(url, RetrofitCrashService.class);
        SsResponse sResponse = null;

        INetworkCallback callback = NpthNetworkApi.getNetworkCallback();
        if (callback != null) {
            try {
                callback.onCallback(TYPE);
            } catch (Throwable t) {

            }
        }

        // The overload that takes a header list is used only when the provider supplied at least
        // one header.
        if (headerList.size() > 0) {
            sResponse = retrofitCrashService.fetch(url, headerList, headers, false).execute();
        } else {
            sResponse = retrofitCrashService.fetch(url, headers, false).execute();
        }

        // Unlike doPost, failures from execute or from reading the body propagate to the caller,
        // and no status is recovered.
        byte[] response = toByteArray(((TypedInput) sResponse.body()).in());

        return new Pair<>(sResponse.code(), response);
    }

    @Override
    public IMultipartService buildMultipartService(String url, String charset, boolean gzipSwitch) throws Exception {
        return new MultipartUtilityService(url,charset,gzipSwitch);
    }


    /**
     * Caller entries come first, then the provider's headers for TYPE are appended. Duplicate
     * names are kept as separate Header objects. A null or empty map yields only provider headers,
     * and a failing provider is ignored, which leaves just the caller headers.
     */
    protected static List<Header> convertHeaderMap(Map<String, String> inMap) {
        List<Header> headerList = new ArrayList<>();
        if (inMap != null && !inMap.isEmpty()) {
            Iterator<Map.Entry<String, String>> iterator = inMap.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (entry != null) {
                    headerList.add(new Header(entry.getKey(), entry.getValue()));
                }
            }
        }
        try {
            IRequestHeaderProvider iRequestHeaderProvider = NpthNetworkApi.getRequestHeaderProvider();
            if (iRequestHeaderProvider != null) {
                Map<String, String> headers = iRequestHeaderProvider.getHeader(TYPE);
                if (headers != null && !headers.isEmpty()) {
                    Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();

                    while(iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        if (entry != null) {
                            headerList.add(new Header(entry.getKey(), entry.getValue()));
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }

        return headerList;
    }


    /**
     * Copies the stream in 8192-byte chunks until read returns -1 and closes it even when a read
     * fails. A null stream yields an empty array.
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        if (null == input) {
            return new byte[0];
        }
        try {
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
            }
        } finally {
            input.close();
        }
        return output.toByteArray();
    }
}
