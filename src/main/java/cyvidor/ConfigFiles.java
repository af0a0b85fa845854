/*
 * Constants naming the app-id parameter and two signed JSON config file names.
 */
package cyvidor;

public final class ConfigFiles {

    public static final String appIdParam = "app_id";

    public static final String orbucodeSignedConfigFile = "config-orbucode-signed.json";

    public static final String signedConfigFile = "config-signed.json";
}
