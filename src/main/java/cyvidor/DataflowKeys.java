/*
 * String keys for a request's url, method, headers, body, metadata and timestamp, plus the name of
 * the dataflow-id header.
 */
package cyvidor;

public final class DataflowKeys {

    public static final String bodyKey = "body";

    public static final String dataflowIdHeader = "x-tt-dataflow-id";

    public static final String headersKey = "headers";

    public static final String methodKey = "method";

    public static final String metadataKey = "metadata";

    public static final String timestampKey = "timestamp";

    public static final String urlKey = "url";
}
