package com.bytedance.bdinstall;

/**
 * Stands in for the install SDK's endpoint set (not served): the device-register and activate
 * URLs of one domain.
 */
public final class InstallUrl {
    private final String registerUri;
    private final String activateUri;

    public InstallUrl(String registerUri, String activateUri) {
        this.registerUri = registerUri;
        this.activateUri = activateUri;
    }

    /** Both endpoints under domain, which carries its scheme (e.g. "https://host"). */
    public static InstallUrl createUriByDomain(String domain) {
        String base = domain.endsWith("/") ? domain.substring(0, domain.length() - 1) : domain;
        return new InstallUrl(base + "/service/2/device_register/", base + "/service/2/app_alert_check/");
    }

    public String getRegisterUri() {
        return registerUri;
    }

    public String getActivateUri() {
        return activateUri;
    }
}
