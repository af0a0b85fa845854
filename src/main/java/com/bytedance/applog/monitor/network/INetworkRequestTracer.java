/*
 * Declares the calls that the tracer of one network request receives: setters record request and
 * outcome details, handleException folds a failure into them, and end reports the result.
 */
package com.bytedance.applog.monitor.network;

public interface INetworkRequestTracer {
    /**
     * No-op implementation that callers can hold instead of null when no tracing is wanted, so
     * every call on it is ignored.
     */
    INetworkRequestTracer EMPTY = new INetworkRequestTracer() {
        @Override
        public void setReqBodyLength(long reqBodyLength) {

        }

        @Override
        public void setSuccess(boolean isSuccess) {

        }

        @Override
        public void setStatusCode(int statusCode) {

        }

        @Override
        public void setErrorCode(int errorCode) {

        }

        @Override
        public void setRequestBody(byte[] reqBody) {

        }

        @Override
        public void setMessage(String message) {

        }

        @Override
        public void setResponseBody(String resp) {

        }

        @Override
        public void handleException(Throwable e) {

        }

        @Override
        public void end() {

        }
    };

    void setReqBodyLength(long reqBodyLength);

    void setSuccess(boolean isSuccess);

    void setStatusCode(int statusCode);

    void setErrorCode(int errorCode);

    void setRequestBody(byte[] reqBody);

    void setMessage(String message);

    void setResponseBody(String resp);

    void handleException(Throwable e);

    void end();
}
