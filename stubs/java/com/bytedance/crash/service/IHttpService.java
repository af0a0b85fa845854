/*
 * Stand-in for Npth's HTTP service interface (not served by any registry): how crash reports are
 * posted, fetched and sent as multipart forms.
 */
package com.bytedance.crash.service;

import android.util.Pair;

import java.util.Map;

public interface IHttpService {
    /** @return the HTTP status and the response body */
    Pair<Integer, byte[]> doPost(String url, byte[] data, Map<String, String> headers) throws Exception;

    Pair<Integer, byte[]> doGet(String url, Map<String, String> headers) throws Exception;

    IMultipartService buildMultipartService(String url, String charset, boolean gzipSwitch) throws Exception;
}
