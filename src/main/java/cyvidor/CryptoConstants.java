/*
 * Crypto-related constants: the X.509 certificate type, a name pattern with two %s slots, and a
 * log tag taken from CertificateStore's simple class name.
 */
package cyvidor;

import kotlin.jvm.internal.Reflection;

public final class CryptoConstants {

    public static final String certificateType = "X.509";

    public static final String namePattern = "ttp.orbu.%s-%s";

    public static final String tag = Reflection.getOrCreateKotlinClass(CertificateStore.class).getSimpleName();

    public static final String getTag() {
        return tag;
    }
}
