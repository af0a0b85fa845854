/*
 * Holds a log id key, a log directory string and a URL path template with placeholders in braces.
 */
package cyvidor;

public final class LogApi {
    public static final String LOG_ID = "logId";
    public static final String LOG_DIR = "20220930/logs";
    public static final String LOG_PATH_TEMPLATE = "{api_version_path_parameter}/apps/{app_id}/logs";
}
