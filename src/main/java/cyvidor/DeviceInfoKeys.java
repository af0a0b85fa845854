/*
 * String keys for device and app details such as platform, OS version, several version numbers and
 * experiment group, plus the "android" platform value.
 */
package cyvidor;

public final class DeviceInfoKeys {
    public static final String ANDROID = "android";
    public static final String APP_VERSION = "app_version";
    public static final String CURRENT_VERSION = "current_version";
    public static final String EXPERIMENT_GROUP = "experiment_group";
    public static final String OS_VERSION = "os_version";
    public static final String PLATFORM = "platform";
    public static final String TTP_VERSION = "ttp_version";
}
