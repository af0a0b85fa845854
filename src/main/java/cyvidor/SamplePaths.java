/*
 * Sample endpoint path template with version and app-id placeholders, plus a header name and a
 * parameter name.
 */
package cyvidor;

public final class SamplePaths {

    public static final String clientGeneratedIdHeader = "client-generated-id";

    public static final String masBucketIdParam = "masBucketId";

    public static final String samplePath = "{api_version_path_parameter}/apps/{app_id}/sample";
}
