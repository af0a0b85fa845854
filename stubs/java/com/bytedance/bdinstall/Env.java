package com.bytedance.bdinstall;

/**
 * Stands in for the install SDK's environment (not served): which endpoints device registration
 * uses, whether the app runs outside the home region, and whether it talks to a test environment.
 */
public final class Env {
    private final InstallUrl installUrl;
    private final boolean overseas;
    private final boolean testEnv;

    public Env(InstallUrl installUrl, boolean overseas, boolean testEnv) {
        this.installUrl = installUrl;
        this.overseas = overseas;
        this.testEnv = testEnv;
    }

    public InstallUrl getInstallUrl() {
        return installUrl;
    }

    public boolean isOverseas() {
        return overseas;
    }

    public boolean isTestEnv() {
        return testEnv;
    }
}
