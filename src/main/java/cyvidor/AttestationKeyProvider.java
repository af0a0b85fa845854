/*
 * Contract for a source of attestation certificates and public keys, each looked up by a config
 * source and an alias version, plus a callback hook and key deletion. Methods taking a
 * Continuation are Kotlin suspend functions seen from Java and return either the value or a
 * suspension marker.
 */
package cyvidor;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface AttestationKeyProvider {
    void setCallback(AttestationCallback callback);

    boolean hasCertificate(ConfigSource2 configSource, int aliasVersion);

    Certificate getCertificate(ConfigSource2 configSource, int aliasVersion);

    Object fetchCertificate(ConfigSource2 configSource, int aliasVersion,
            Continuation<? super Certificate> continuation) throws CertificateException;

    PublicKey getPublicKey(ConfigSource2 configSource, int aliasVersion)
            throws NoSuchAlgorithmException, InvalidKeySpecException;

    Object deleteKeys(Continuation<? super Unit> continuation);
}
