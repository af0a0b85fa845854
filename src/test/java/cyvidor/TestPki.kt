package cyvidor

import android.util.Base64
import java.security.KeyFactory
import java.security.KeyStore
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec

/** The tests' own signing key and its self-signed certificate (EC P-256); the shipped keys stay. */
object TestPki {
    const val CERT = "MIIBfjCCASOgAwIBAgIUbKVjt3RCv9LqroswiWo8IsmEKA4wCgYIKoZIzj0EAwIwEzERMA8GA1UEAwwIcGtpLXRlc3QwIBcNMjYxMjE1MTg1NDMyWhgPMjEyNjExMjExODU0MzJaMBMxETAPBgNVBAMMCHBraS10ZXN0MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAETrMVAuVoSgOt8oum3L4shi8b6Mf8p2GP7oG7elpoG9Baja1UVsvgJiXO2/1fgFlHoKPn7sQpugsQuS7pkD6n8qNTMFEwHQYDVR0OBBYEFOG2QacKeoLHz6e3j4bLQOz4GQYRMB8GA1UdIwQYMBaAFOG2QacKeoLHz6e3j4bLQOz4GQYRMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSQAwRgIhAPcODYA8SJaZGRPNYvWRSUrqVbK8kIZpxbgloAAoW/mpAiEA7hZr+xgwPstDwjUabKJmZlv/ecODF0NxeyV/o64jFE8="
    private const val KEY = "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQgk8ZOlwyGduFXJxrm4npDXb6M2hhR359ezlkwySa7QI+hRANCAAROsxUC5WhKA63yi6bcviyGLxvox/ynYY/ugbt6Wmgb0FqNrVRWy+AmJc7b/V+AWUego+fuxCm6CxC5LumQPqfy"

    /** A software key store holding the test certificate as PKI key [version] of the config source. */
    fun store(version: Int? = null) = KeystoreCertificateStore(KeyStore.getInstance("PKCS12").apply { load(null) })
        .also { store -> version?.let { store.add(CERT, ConfigSource2.CONFIG, it) } }

    /** The artefact of [payload] signed with the test key as key [version]. */
    fun sign(payload: String, version: Int = 1): SignedArtefact {
        val key = KeyFactory.getInstance("EC").generatePrivate(PKCS8EncodedKeySpec(Base64.decode(KEY, Base64.NO_WRAP)))
        val signature = Signature.getInstance("SHA256withECDSA").run { initSign(key); update(payload.toByteArray()); sign() }
        return SignedArtefact(payload, "CONFIG", version, Base64.encodeToString(signature, Base64.NO_WRAP))
    }
}
