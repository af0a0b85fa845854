package com.bytedance.common.utility;

/**
 * Stands in for the utility library's HTTP failure type (not served).
 */
public class CommonHttpException extends Exception {
    public CommonHttpException(String message) {
        super(message);
    }
}
