package cyvidor;

public final class BuildConfig {

    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR_PRODUCTION = "production";
    public static final boolean DEBUG_ENABLED = false;
    public static final String PACKAGE_NAME = "ttp" + "." + "orbu" + "." + "sdk";
    public static final String SDK_PLATFORM_ID = "28";
    public static final String SDK_VERSION = "0.15.1";

    public static final String PUBLIC_KEY_PRIMARY = "MIGbMBAGByqGSM49AgEGBSuBBAAjA4GGAAQAxFo1oyMNpbeq1yKBadHIp3309E+9WkMQ3c14uQ1f0VC1StQH2Km3LqW6BK8sZgp/e5Ma8VupVQZ744jp6GlTDJIBT6e7slgmmjN4SflA356JnbR4VJYxApgAOFWLD+kFdxAeL9QewGRN6oYYSoyxjrS8azw64W9TgpCe0B+Cfsx76Ns=";
    public static final String PUBLIC_KEY_SECONDARY = "MIGbMBAGByqGSM49AgEGBSuBBAAjA4GGAAQAnW0mVeCch3oUttRp0wzuKjfDlluBQmyXgUIiCIK1VViHBT384Hd8/DPsnywnZ/7+CKOo8zWc0utS7e64BdpXB6kA8d55YZHJTCKNAxjX2AhTU3/pNlFQtCsAxe4rEYJo55kWPExR0IXzERYwYahxb3LbdFJFsBcv4NuYG8Hh+EaLq30=";
    public static final String PUBLIC_KEY_TERTIARY = "MIGbMBAGByqGSM49AgEGBSuBBAAjA4GGAAQAU2veU1sitc/e+sceROCLk/d59m8YfdoQmV8JWk9FqBTC07D1x9na/aixaubPH5+qOVmi8dGl8gxixNLS/MAGQuwAUOD+XpU6TR3ODeU9zfER7VUiZhfzZPce33EPKVRy3e3JtsEsBOj/aJv8y6o7rcvRKv6uHHO+TtUqy0eSYkh/31M=";
    public static final String PUBLIC_KEY_QUATERNARY = "MIGbMBAGByqGSM49AgEGBSuBBAAjA4GGAAQATO+2xEkp2dMaIVqUBGuhQ7wahmt/M3rFicARpiMqkBnjbWk6rju1qnv94SylUBpdrRt2mXpyMmLrOEhazmgG5k4BZoBrelWOGADr77LGAq8zibOsRIANrYHI6WAI9FTy1h7N2xYM8eqgt2mdMt+xg1L5MU1mqkMaxMqOHDLlcLTcUIs=";
    public static final int KEY_VERSION = 1;
    public static final int KEY_ERROR_CODE = -1;
    public static final int NO_ERROR_CODE = 0;
    public static final int KEY_ENABLED_FLAG = 1;
}
