/*
 * Fixed settings for key storage: the Android keystore provider name, attestation and key store
 * version numbers, a default flag value of zero and three fixed root-key strings.
 */
package cyvidor;

public final class KeyStoreConstants {
    /**
     * The provider name that the Android platform registers for its system keystore, used when
     * asking the KeyStore API for an instance.
     */
    public static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    public static final int ATTESTATION_VERSION = 1;
    public static final String ATTESTATION_ROOT_KEY_A = "MIGbMBAGByqGSM49AgEGBSuBBAAjA4GGAAQAxFo1oyMNpbeq1yKBadHIp3309E+9WkMQ3c14uQ1f0VC1StQH2Km3LqW6BK8sZgp/e5Ma8VupVQZ744jp6GlTDJIBT6e7slgmmjN4SflA356JnbR4VJYxApgAOFWLD+kFdxAeL9QewGRN6oYYSoyxjrS8azw64W9TgpCe0B+Cfsx76Ns=";
    public static final String ATTESTATION_ROOT_KEY_B = "MIGbMBAGByqGSM49AgEGBSuBBAAjA4GGAAQATO+2xEkp2dMaIVqUBGuhQ7wahmt/M3rFicARpiMqkBnjbWk6rju1qnv94SylUBpdrRt2mXpyMmLrOEhazmgG5k4BZoBrelWOGADr77LGAq8zibOsRIANrYHI6WAI9FTy1h7N2xYM8eqgt2mdMt+xg1L5MU1mqkMaxMqOHDLlcLTcUIs=";
    public static final String ATTESTATION_ROOT_KEY_C = "MIGbMBAGByqGSM49AgEGBSuBBAAjA4GGAAQAU2veU1sitc/e+sceROCLk/d59m8YfdoQmV8JWk9FqBTC07D1x9na/aixaubPH5+qOVmi8dGl8gxixNLS/MAGQuwAUOD+XpU6TR3ODeU9zfER7VUiZhfzZPce33EPKVRy3e3JtsEsBOj/aJv8y6o7rcvRKv6uHHO+TtUqy0eSYkh/31M=";
    public static final int DEFAULT_FLAGS = 0;
    public static final int KEY_STORE_VERSION = 1;
}
