/*
 * Relative logs path with {api_version} and {app_id} placeholders to fill in.
 */
package cyvidor;

public final class LogsUrlTemplate {
    public static final String LOGS_PATH_TEMPLATE = "{api_version}/apps/{app_id}/logs";
}
