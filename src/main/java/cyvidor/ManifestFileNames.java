/*
 * Names of the signed and unsigned sandbox manifest files.
 */
package cyvidor;

public final class ManifestFileNames {
    public static final String SIGNED_MANIFEST_FILE = "manifest-sandbox-signed.json";
    public static final String UNSIGNED_MANIFEST_FILE = "manifest-sandbox.json";
}
