/*
 * Names for the config and crash-log stores, the Android keystore provider, and a sandbox-rules
 * experiment key.
 */
package cyvidor;

public final class StorageKeys {

    public static final String configStoreName = "config";

    public static final String crashlogStoreName = "ttpCrashlog";

    public static final String keyStoreProvider = "AndroidKeyStore";

    public static final String sandboxRulesGroupKey = "sandbox_rules_experiment_group";
}
