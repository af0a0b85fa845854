/*
 * Collects details of one network request and reports them to a NetworkMonitor when end is called.
 * The constructor fixes the start time and an id, the setters and handleException fill mutable
 * fields during the request, and end turns them into a duration plus an extra JSON object before
 * calling requestFinished.
 */
package com.bytedance.applog.monitor.network;

import android.util.Base64;

import com.bytedance.applog.monitor.v3.impl.NetworkMonitor;
import com.bytedance.bdinstall.RangersHttpException;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkRequestTracer implements INetworkRequestTracer {
    private final String url;
    private final String requestId;
    private final long startTime;
    private final NetworkMonitor monitor;
    private final int indexId;

    /**
     * Shared by all instances, so every tracer in the process gets a distinct index, starting at
     * 1.
     */
    private static final AtomicInteger sRequestIndexId = new AtomicInteger(0);
    private long reqBodyLength;
    private long respBodyLength;
    private boolean isSuccess;
    private int statusCode;
    private int errorCode;
    private String message;
    private byte[] reqBody;

    public NetworkRequestTracer(NetworkMonitor monitor, String requestIdPrefix, String url) {
        this.monitor = monitor;
        indexId = sRequestIndexId.incrementAndGet();
        requestId = requestIdPrefix + "_" + indexId;
        this.url = url;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void setReqBodyLength(long reqBodyLength) {
        this.reqBodyLength = reqBodyLength;
    }

    @Override
    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    @Override
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public void setRequestBody(byte[] reqBody) {
        // A null body is ignored and keeps earlier values; a non-null body overrides any length
        // given to setReqBodyLength.
        if (reqBody != null) {
            this.reqBodyLength = reqBody.length;
            this.reqBody = reqBody;
        }
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void setResponseBody(String resp) {
        if (resp != null) {
            // Records the string's character count, not an encoded byte count.
            this.respBodyLength = resp.length();
        }
    }

    @Override
    public void handleException(Throwable e) {
        // For a RangersHttpException the error code becomes the response code and the message
        // reads like "rhe:timeout,cause:reset"; other throwables give "e:" plus their message and
        // leave the codes unchanged. The final setMessage always replaces whatever the branch set.
        StringBuilder messageSb = new StringBuilder();
        if (e instanceof RangersHttpException) {
            RangersHttpException rhe = ((RangersHttpException) e);
            setErrorCode(rhe.getResponseCode());
            messageSb.append("rhe:").append(rhe.getMessage());
            Throwable cause = e.getCause();
            if (cause != null && cause.getMessage() != null) {
                setMessage(cause.getMessage());
                messageSb.append(",cause:").append(cause.getMessage());
            }
        } else {
            messageSb.append("e:").append(e.getMessage());
        }
        setMessage(messageSb.toString());
    }

    @Override
    public void end() {
        long endTime = System.currentTimeMillis();
        long costTime = endTime - startTime;
        JSONObject ext = new JSONObject();
        if (reqBody != null) {
            // The body sample is added only for these two messages, ignoring case; messages built
            // by handleException start with a prefix, so they never match.
            if ("error data".equalsIgnoreCase(message) ||
                    "empty data".equalsIgnoreCase(message)) {
                int bodyLength = reqBody.length;
                // A 250-byte body is sampled as its first 100 bytes; a 40-byte body is encoded
                // whole.
                String data = Base64.encodeToString(reqBody, 0, Math.min(bodyLength, 100), Base64.DEFAULT);
                try {
                    ext.put("req_body_first_100bytes", data);
                } catch (JSONException ignored) {
                }
            }
        }
        try {
            ext.put("start_time", startTime);
            ext.put("index_id", indexId);
        } catch (JSONException ignored) {

        }
        monitor.requestFinished(requestId, url, reqBodyLength, isSuccess, statusCode, errorCode, respBodyLength, message,
                costTime, ext);
        // Drops the body once reported; a later end would report again, but without the sample.
        reqBody = null;
    }
}
