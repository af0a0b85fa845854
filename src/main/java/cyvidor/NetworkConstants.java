/*
 * Groups string values for request header names, header values and fallbacks, along with an API
 * version, an interceptor name and a retry cap of 20. INSTANCE is a shared object with no state.
 */
package cyvidor;

public final class NetworkConstants {

    public static final NetworkConstants INSTANCE = new NetworkConstants();

    public static final String API_VERSION = "1.0";
    public static final String CLIENT_VERSION_HEADER = "client_version";
    public static final String APP_VERSION_HEADER = "app_version";
    public static final String OS_HEADER = "x_os";
    public static final String OS_ANDROID = "android";
    public static final String DATAFLOW_ID_HEADER = "x-tt-dataflow-id";
    public static final String UNKNOWN_VALUE = "unknown";

    public static final String INTERCEPTOR_NAME = "Interceptor";

    public static final int MAX_RETRY_COUNT = 20;
}
