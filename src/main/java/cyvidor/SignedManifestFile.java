/*
 * Signed manifest file name, the same text as ManifestFileNames.SIGNED_MANIFEST_FILE.
 */
package cyvidor;

public final class SignedManifestFile {
    public static final String FILE_NAME = "manifest-sandbox-signed.json";
}
