/*
 * Inclusive bounds, 400 to 499, of the HTTP 4xx client error range.
 */
package cyvidor;

public final class HttpClientErrors {
    public static final int CLIENT_ERROR_MAX = 499;
    public static final int CLIENT_ERROR_MIN = 400;
}
