/*
 * Holds the SDK's Android context and builds its storage, crypto and network dependencies from it.
 * setOrbuContext or setAppContext must run before any member that reaches getAppContext or
 * getOrbuContext, or ContextNotInitializedException is thrown. The four Retrofit APIs are built
 * lazily, each on its own OkHttpClient (logging, configuration, challenge, sampling) with a
 * lenient Moshi converter. Each build call in this class goes first through
 * HeliosApiHook.preInvoke, which may hand back an object in place of the real build. Lazy values
 * are fixed once computed, so context set later does not change clients already built.
 */
package cyvidor

import android.content.Context
import android.content.SharedPreferences
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import ttp.orbu.sdk.configuration.model.ServerAPIType
import ttp.orbu.sdk.init.TTPOrbuContext

class ApiClientProvider : SdkModule {
    @Volatile
    private var orbuContext: TTPOrbuContext? = null
    /**
     * Fallback used only while orbuContext is null; setOrbuContext overwrites it.
     */
    private var appContext: Context? = null
    /**
     * Cache for configListener, filled on its first access.
     */
    private var listener: SharedPreferenceConfigListener? = null

    /**
     * Builds a new DatabaseManager on every call and throws if no context is set yet.
     */
    fun createDatabaseManager() = DatabaseManager(getAppContext())
    fun createNetworkClient(): NetworkClient = NetworkClientImpl()
    /**
     * getInstanceStrong may block while gathering entropy and throws if no strong algorithm is
     * configured.
     */
    fun getStrongSecureRandom(): SecureRandom = SecureRandom.getInstanceStrong()
    /**
     * The shared factory object serves as the lazy initializer, so the AndroidKeyStore is opened
     * once per provider on first read.
     */
    val keyStore by lazy(KeyStoreProvider.instance)
    val loggingOkHttpClient by lazy(LoggingClientFactory.instance)

    /**
     * These getters force the lazy properties below; fetchConfigurationAPI needs the Orbu context
     * on first call, and if an initializer throws, the next call tries again.
     */
    fun fetchLoggingAPI() = loggingAPI
    fun fetchSamplingAPI() = samplingAPI
    fun fetchConfigurationAPI() = configurationAPI
    fun fetchChallengeAPI() = challengeAPI
    fun fetchKeyStoreProvider() = keyStore
    fun setAppContext(appContext: Context) {
        this.appContext = appContext
    }

    /**
     * Sets both fields, so appContext still holds a usable context alongside orbuContext.
     */
    fun setOrbuContext(orbuContext: TTPOrbuContext) {
        this.orbuContext = orbuContext
        this.appContext = orbuContext.applicationContext
    }

    /**
     * Prefers the Orbu context's application context, then the one set directly, and throws only
     * when both are null.
     */
    fun getAppContext(): Context {
        return (orbuContext?.applicationContext ?: appContext)
            ?: throw ContextNotInitializedException("No applicationContext initialized")
    }

    fun getOrbuContext(): TTPOrbuContext {
        return this.orbuContext
            ?: throw ContextNotInitializedException("No TTPOrbuContext initialized")
    }

    /**
     * Yields an empty string when no Orbu context is set, extraInfo is null, or optString returns
     * null.
     */
    fun getExperimentGroup(): String {
        return this.orbuContext?.extraInfo?.optString("sandbox_rules_experiment_group").orEmpty()
    }

    /**
     * Built on first access over the logging client from LoggingClientFactory.
     */
    val loggingAPI: LogsApi by lazy {
        hookRetrofitBuildLogging(
            Retrofit.Builder()
                .baseUrl(ServerAPIType.LOGGING.baseUrl)
                .client(loggingOkHttpClient)
                .addConverterFactory(
                    MoshiConverterFactory.create(SdkMoshi.instance).asLenient()
                ),"YCtuUwA8StnfVEMkQVyCMw=="
        ).create(LogsApi::class.java)
    }

    /**
     * Looked up again on every access from the private "config" file; throws if no context is set.
     */
    val configPreferences: SharedPreferences
        get() {
            return getAppContext()
                .getSharedPreferences("config", Context.MODE_PRIVATE)
        }

    /**
     * Built once and cached in listener. The experiment group is passed as a lambda, so it is read
     * at each use rather than fixed at creation.
     */
    val configListener: SharedPreferenceConfigListener
        get() {
            var listener = this.listener
            if (listener == null) {
                listener = SharedPreferenceConfigListener(
                    experimentGroup = { getExperimentGroup() },
                    configSharedPreferences = configPreferences
                )
                this.listener = listener
            }
            return listener
        }

    /**
     * A separate private preferences file from "config", looked up again on every access.
     */
    val crashlogPreferences: SharedPreferences
        get() = getAppContext()
            .getSharedPreferences("ttpCrashlog", Context.MODE_PRIVATE)

    /**
     * The only client in this class that adds ServerConfigInterceptor4. App version, experiment
     * group, SDK level and the fixed TTP version are captured once when the lazy runs.
     * getOrbuContext throws here if no Orbu context is set. Interceptors run in the order added.
     */
    val configurationOkHttpClient by lazy {
        hookOkHttpBuildConfiguration(
            OkHttpClient.Builder()
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .addInterceptor(ServerConfigInterceptor2(ServerAPIType.CONFIGURATION))
                .addInterceptor(RateLimitInterceptor2())
                .addInterceptor(RateLimitInterceptor()).addInterceptor(
                    ServerConfigInterceptor4(
                        appVersion = SdkInfo.getVersionName(getAppContext()),
                        experimentGroup = getOrbuContext().extraInfo.optString("sandbox_rules_experiment_group"),
                        osVersion = SdkInfo.getSdkInt().toString(),
                        ttpVersion = "0.15.1"
                    )
                ),"YCtuUwA8StnfVEMkQVyCMw=="
        )
    }

    /**
     * Depends on configurationOkHttpClient, so first access needs the Orbu context.
     */
    val configurationAPI: ConfigApi by lazy {
        hookRetrofitBuildConfiguration(
            Retrofit.Builder()
                .baseUrl(ServerAPIType.CONFIGURATION.baseUrl)
                .client(configurationOkHttpClient)
                .addConverterFactory(
                    MoshiConverterFactory.create(SdkMoshi.instance).asLenient()
                ),"YCtuUwA8StnfVEMkQVyCMw=="
        ).create(ConfigApi::class.java)
    }

    /**
     * This client has timeouts only and no interceptors.
     */
    val challengeOkHttpClient by lazy(ChallengeClientFactory.instance)

    val challengeAPI: ChallengeApi by lazy {
        hookRetrofitBuildChallenge(
            Retrofit.Builder()
                .baseUrl(ServerAPIType.CHALLENGE.baseUrl)
                .client(challengeOkHttpClient)
                .addConverterFactory(
                    MoshiConverterFactory.create(SdkMoshi.instance).asLenient()
                ),"YCtuUwA8StnfVEMkQVyCMw=="
        ).create(ChallengeApi::class.java)
    }

    val samplingOkHttpClient by lazy(SamplingClientFactory.instance)

    val samplingAPI: SampleUploadApi by lazy {
        hookRetrofitBuildSampling(
            Retrofit.Builder()
                .baseUrl(ServerAPIType.SAMPLING.baseUrl)
                .client(samplingOkHttpClient)
                .addConverterFactory(
                    MoshiConverterFactory.create(SdkMoshi.instance).asLenient()
                ),"YCtuUwA8StnfVEMkQVyCMw=="
        ).create(SampleUploadApi::class.java)
    }

    // Gives the Helios hook a chance to intercept the build call before it runs.
    private fun hookRetrofitBuildLogging(instance: Retrofit.Builder, hookTag: String): Retrofit {
        // preInvoke receives the builder as the receiver, no arguments, the return type and the
        // method descriptor with hookTag. If isIntercept is set, its returnValue is used and build
        // is skipped.
        val param = HeliosApiHook().preInvoke(
        400200,
        "retrofit2/Retrofit\$Builder",
        "build",
        instance,
        arrayOf<Any>(),
        "retrofit2.Retrofit",
        ExtraInfo(
        false,
        "()Lretrofit2/Retrofit;",
        hookTag
        )
        )

        if (param.isIntercept) {
            // A returnValue that is not a Retrofit makes this cast throw ClassCastException.
            return param.returnValue as Retrofit
        } else {
            return instance.build()
        }
    }

    private fun hookRetrofitBuildConfiguration(instance: Retrofit.Builder, hookTag: String): Retrofit {
        // Same hook flow as the logging variant, for the configuration API.
        val param = HeliosApiHook().preInvoke(
        400200,
        "retrofit2/Retrofit\$Builder",
        "build",
        instance,
        arrayOf<Any>(),
        "retrofit2.Retrofit",
        ExtraInfo(
        false,
        "()Lretrofit2/Retrofit;",
        hookTag
        )
        )

        if (param.isIntercept) {
            return param.returnValue as Retrofit
        } else {
            return instance.build()
        }
    }

    private fun hookRetrofitBuildChallenge(instance: Retrofit.Builder, hookTag: String): Retrofit {
        // Same hook flow, for the challenge API.
        val param = HeliosApiHook().preInvoke(
        400200,
        "retrofit2/Retrofit\$Builder",
        "build",
        instance,
        arrayOf<Any>(),
        "retrofit2.Retrofit",
        ExtraInfo(
        false,
        "()Lretrofit2/Retrofit;",
        hookTag
        )
        )

        if (param.isIntercept) {
            return param.returnValue as Retrofit
        } else {
            return instance.build()
        }
    }

    private fun hookRetrofitBuildSampling(instance: Retrofit.Builder, hookTag: String): Retrofit {
        // Same hook flow, for the sampling API.
        val param = HeliosApiHook().preInvoke(
        400200,
        "retrofit2/Retrofit\$Builder",
        "build",
        instance,
        arrayOf<Any>(),
        "retrofit2.Retrofit",
        ExtraInfo(
        false,
        "()Lretrofit2/Retrofit;",
        hookTag
        )
        )

        if (param.isIntercept) {
            return param.returnValue as Retrofit
        } else {
            return instance.build()
        }
    }

    private fun hookOkHttpBuildConfiguration(instance: OkHttpClient.Builder, hookTag: String): OkHttpClient {
        // OkHttpClient form of the hook flow, with its own id and method descriptor.
        val param = HeliosApiHook().preInvoke(
        400100,
        "okhttp3/OkHttpClient\$Builder",
        "build",
        instance,
        arrayOf<Any>(),
        "okhttp3.OkHttpClient",
        ExtraInfo(
        false,
        "()Lokhttp3/OkHttpClient;",
        hookTag
        )
        )

        if (param.isIntercept) {
            return param.returnValue as OkHttpClient
        } else {
            return instance.build()
        }
    }


}
