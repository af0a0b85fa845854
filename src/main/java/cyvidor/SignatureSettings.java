/*
 * Signature constants: a default limit of 1000 and the standard JCA algorithm name
 * SHA256withECDSA.
 */
package cyvidor;

public final class SignatureSettings {
    public static final int DEFAULT_LIMIT = 1000;
    public static final String SIGNATURE_ALGORITHM = "SHA256withECDSA";
}
