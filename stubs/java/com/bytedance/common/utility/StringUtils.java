/*
 * Stand-in for the common utility library's StringUtils (not served by any registry): the string
 * checks the WebView intercept SDK's NetWorker calls.
 */
package com.bytedance.common.utility;

public final class StringUtils {

    private StringUtils() {
    }

    /** True for null and for the empty string. */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
