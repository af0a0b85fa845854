package com.bytedance.bdinstall;

import android.util.Pair;

import com.bytedance.common.utility.CommonHttpException;

import java.util.List;
import java.util.Map;

/**
 * Stands in for the install SDK's pluggable HTTP client (not served): the host app supplies it so
 * that the SDK's requests travel over the host's network stack. Each call returns the response body.
 */
public interface INetworkClient {
    String get(String url, Map<String, String> headers) throws RangersHttpException;

    String post(String url, byte[] data, Map<String, String> headers) throws RangersHttpException;

    byte[] postStream(String url, byte[] data, Map<String, String> headers) throws RangersHttpException;

    String post(String url, List<Pair<String, String>> params) throws RangersHttpException;

    String post(String url, byte[] data, String contentType) throws RangersHttpException, CommonHttpException;
}
