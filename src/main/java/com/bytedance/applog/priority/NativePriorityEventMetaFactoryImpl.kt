/*
 * Wraps another PriorityEventMetaFactory, forwards each interface call to it unchanged, and adds
 * flat getters for the current user's fields. A getter returns 0, or null for uuid, when there is
 * no user. The @Keep annotations stop shrinking from removing or renaming the class and these
 * getters. Each getter calls user() again, so two getters can read different users if the
 * delegate's user changes between calls.
 */
package com.bytedance.applog.priority

import androidx.annotation.Keep

@Keep
class NativePriorityEventMetaFactoryImpl(val metaInjector: PriorityEventMetaFactory) :
    PriorityEventMetaFactory {
    override fun eventId(): Long {
        return metaInjector.eventId()
    }

    override fun sentryStainedValue(eventName: String): Int {
        return metaInjector.sentryStainedValue(eventName)
    }

    override fun eventIndex(): Long {
        return metaInjector.eventIndex()
    }

    override fun nt(): Int {
        return metaInjector.nt()
    }

    override fun abSdkVersion(): String? {
        return metaInjector.abSdkVersion()
    }

    override fun user(): PriorityUser? {
        return metaInjector.user()
    }

    // Flat accessors for the current user's fields, falling back to defaults when there is no user
    @Keep
    @Suppress("unused")
    fun userUserId(): Long {
        // A missing user and a user whose userId is 0 both return 0, so callers cannot tell them
        // apart.
        return metaInjector.user()?.userId ?: 0
    }

    @Keep
    @Suppress("unused")
    fun userUid(): Long {
        return metaInjector.user()?.uid ?: 0
    }

    @Keep
    @Suppress("unused")
    fun userUserIsLogin(): Int {
        return metaInjector.user()?.userIsLogin ?: 0
    }

    @Keep
    @Suppress("unused")
    fun userUserIsAuth(): Int {
        return metaInjector.user()?.userIsAuth ?: 0
    }

    @Keep
    @Suppress("unused")
    fun userUserType(): Int {
        return metaInjector.user()?.userType ?: 0
    }

    @Keep
    @Suppress("unused")
    fun userUuid(): String? {
        // There is no fallback here: null means either no user or a user whose uuid is null.
        return metaInjector.user()?.uuid
    }
}
