package cyvidor;

public final class SandboxManifestFiles {
    public static final String SANDBOX_MANIFEST_NAME = "manifest-sandbox.json";
    /**
     * Same value as ManifestFiles.SIGNED_MANIFEST_NAME; keep the two in step.
     */
    public static final String SANDBOX_SIGNED_MANIFEST_NAME = "manifest-sandbox-signed.json";
}
