/*
 * Adapts a signing config object to the compat SigningConfig interface. Reads go through the
 * builder model SigningConfig interface, while writes cast the same origin to
 * DefaultSigningConfig. So a read-only origin that implements only the interface supports every
 * getter, but any setter on it throws ClassCastException. The V1, V2 and signing-ready flags can
 * only be read here.
 */
package com.bytedance.gradle.compat.base

import com.android.builder.signing.DefaultSigningConfig
import com.bytedance.gradle.compat.SigningConfig
import java.io.File
import org.gradle.api.Project

abstract class AbsSigningConfig<T>(val project: Project, origin: Any) : CompatAble<T>(origin),
    SigningConfig {
    /**
     * Read view of the origin object; it is recast on each access and is used by every getter.
     */
    val _delegate: com.android.builder.model.SigningConfig
        get() {
            return origin as com.android.builder.model.SigningConfig
        }
    /**
     * Write view of the same origin object; only the setters use it, so only writes need the
     * concrete DefaultSigningConfig type.
     */
    val _def: DefaultSigningConfig
        get() {
            return origin as DefaultSigningConfig
        }


    override val name: String
        get() {
            return _delegate.getName()
        }
    /**
     * Writing null is passed through to DefaultSigningConfig unchanged.
     */
    override var storeFile: File?
        get() {
            return _delegate.storeFile
        }
        set(value) {
            _def.storeFile = value
        }
    override var storePassword: String?
        get() {
            return _delegate.storePassword
        }
        set(value) {
            _def.storePassword = value
        }
    override var keyAlias: String?
        get() {
            return _delegate.keyAlias
        }
        set(value) {
            _def.keyAlias = value
        }
    override var keyPassword: String?
        get() {
            return _delegate.keyPassword
        }
        set(value) {
            _def.keyPassword = value
        }
    override var storeType: String?
        get() {
            return _delegate.storeType
        }
        set(value) {
            _def.storeType = value
        }
    override val isV1SigningEnabled: Boolean
        get() {
            return _delegate.isV1SigningEnabled
        }
    override val isV2SigningEnabled: Boolean
        get() {
            return _delegate.isV2SigningEnabled
        }
    override val isSigningReady: Boolean
        get() {
            return _delegate.isSigningReady
        }


}
