package com.bytedance.bdinstall;

/**
 * Stands in for the install SDK's HTTP failure (not served): the response code (-1 when there was
 * no usable response) and a message.
 */
public class RangersHttpException extends Exception {
    private final int responseCode;

    public RangersHttpException(int responseCode, String message) {
        super(message);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
