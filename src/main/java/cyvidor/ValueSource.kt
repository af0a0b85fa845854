/*
 * Resolves named request values to strings. Factory.create maps a name to one ValueSource variant,
 * or to null for an unknown name, and the caller then calls resolve. Singleton variants compute
 * their value once, when the object is first used. Class variants either capture a value at
 * construction or, as for extra info, activation state and data-flow id, read it afresh on each
 * resolve. Building a client identifier source blocks the calling thread until the user is loaded.
 */
package cyvidor

import android.content.Context
import android.os.Build
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import ttp.orbu.sdk.init.TTPOrbuContext

sealed class ValueSource {
    abstract fun resolve(): String?

    object OsName : ValueSource() {
        private val value = "android"
        override fun resolve(): String = value
    }

    object DeviceDescriptor : ValueSource() {
        private val value = "${Build.MANUFACTURER};${Build.MODEL};${Build.VERSION.RELEASE}"
        override fun resolve(): String = value
    }

    object OsVersion : ValueSource() {
        private val value = SdkInfo.getSdkInt()
        override fun resolve(): String = value
    }

    object TtpVersion : ValueSource() {
        private val value = SdkInfo.getSdkVersion()
        override fun resolve(): String = value
    }

    class AppVersion(val context: Context) : ValueSource() {
        /**
         * The version name is looked up on the first resolve and reused afterwards.
         */
        private val lazyVersion = lazy { SdkInfo.getVersionName(context) }
        override fun resolve(): String = lazyVersion.value
    }

    class ResolvedValue(user: TtpUser?) : ValueSource() {
        /**
         * The identifier is fixed at construction; a null user or identifier yields the text
         * "null", not a null value.
         */
        private val text = user?.clientIdentifier.toString()
        override fun resolve(): String = text
    }

    class RequestType(requestContext: RequestContext2) : ValueSource() {
        private val requestTypeValue = requestContext.requestType
        override fun resolve(): String = requestTypeValue
    }

    class ExtraInfo2(val ttpOrbuContext: TTPOrbuContext) : ValueSource() {
        override fun resolve(): String = ttpOrbuContext.extraInfo.toString()
    }

    class ActivationState(val graph: SandboxManager2) : ValueSource() {
        override fun resolve(): String = graph.state.wireName
    }

    class DataFlowId(val requestContext: RequestContext2) : ValueSource() {
        /**
         * A request without the x-tt-dataflow-id entry resolves to an empty string.
         */
        override fun resolve(): String = requestContext.metadata["x-tt-dataflow-id"] ?: ""
    }

    object ApiLevel : ValueSource() {
        private val value = ApiLevelDefaults.instance.defaultApiLevel.toString()
        override fun resolve(): String = value
    }

    companion object Factory {
        fun create(
            name: String,
            graph: SandboxManager2,
            requestContext: RequestContext2,
            lazy: Lazy<Deferred<TtpUser>?>?,
        ): ValueSource? {
            // clientIdentifier and clientId map to the same source, and only that branch calls
            // loadUser.
            return when (name) {
                "clientIdentifier", "clientId" -> ResolvedValue(loadUser(lazy))

                "osName" -> OsName
                "ttpVersion" -> TtpVersion
                "extraInfo" -> ExtraInfo2(graph.ttpOrbuContext)
                "orbuCodeApiLevel" -> ApiLevel
                "dataFlowId" -> DataFlowId(requestContext)

                "requestType" -> RequestType(requestContext)
                "activationState" -> ActivationState(graph)
                "appVersion" -> AppVersion(graph.appContext)
                "osVersion" -> OsVersion
                else -> null
            }
        }
    }
}

// Blocks until the user is available, awaiting it on the IO dispatcher.
private fun loadUser(lazy: Lazy<Deferred<TtpUser>?>?): TtpUser? =
    runBlocking {
        withContext(Dispatchers.IO) {
            awaitUser(lazy)
        }
    }

// Any failure while awaiting yields null.
private suspend fun awaitUser(lazy: Lazy<Deferred<TtpUser>?>?): TtpUser? {
    return try {
        // A null lazy, or a lazy holding null, yields null without waiting; reading the lazy value
        // may run its initializer.
        lazy?.value?.await()
    } catch (_: Throwable) {
        null
    }
}
