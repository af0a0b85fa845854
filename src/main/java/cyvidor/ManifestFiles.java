/*
 * Holds the file name of a signed sandbox manifest in JSON.
 */
package cyvidor;

public final class ManifestFiles {
    public static final String SIGNED_MANIFEST_NAME = "manifest-sandbox-signed.json";
}
