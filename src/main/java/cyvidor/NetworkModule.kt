/*
 * Builds the SDK's HTTP stack: OkHttp clients with fixed timeouts and interceptors, and Retrofit
 * service proxies for configuration, logging, PKI, challenge and sampling endpoints. A caller
 * first creates a client with createOkHttpClient or createOkHttpClientWithInterceptor, then passes
 * it to a create method. That method sets the endpoint's base URL from ServerAPIType and adds a
 * lenient Moshi converter. Both final build steps go through a Helios hook, which may hand back
 * its own instance instead of building one. The class keeps no state, so each call starts from
 * fresh builders.
 */
package cyvidor

import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.helios.statichook.api.Result

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

import ttp.orbu.sdk.configuration.model.ServerAPIType

class NetworkModule {

    /**
     * Lenient mode lets Moshi accept JSON that strict parsing would reject. Every create method
     * here uses the same converter setup and differs only in base URL and service interface.
     */
    fun createConfigurationApi(okHttpClient: OkHttpClient): ConfigurationAPI {
        return retrofitBuild(
            Retrofit.Builder()
                .baseUrl(ServerAPIType.CONFIGURATION.baseUrl)
                .client(okHttpClient)
                .addConverterFactory(MoshiConverterFactory.create(SdkMoshi.instance).asLenient())
        ).create(ConfigurationAPI::class.java)
    }

    /**
     * This uses the same base URL and interface as createLoggingApi, so both methods yield
     * equivalent LoggingAPI proxies.
     */
    fun createLoggingService(okHttpClient: OkHttpClient): LoggingAPI {
        return retrofitBuild(
            Retrofit.Builder()
                .baseUrl(ServerAPIType.LOGGING.baseUrl)
                .client(okHttpClient)
                .addConverterFactory(MoshiConverterFactory.create(SdkMoshi.instance).asLenient())
        ).create(LoggingAPI::class.java)
    }

    fun createPkiApi(okHttpClient: OkHttpClient): PKIAPI {
        return retrofitBuild(
            Retrofit.Builder()
                .baseUrl(ServerAPIType.PKI.baseUrl)
                .client(okHttpClient)
                .addConverterFactory(MoshiConverterFactory.create(SdkMoshi.instance).asLenient())
        ).create(
            PKIAPI::class.java
        )
    }

    fun createLoggingApi(okHttpClient: OkHttpClient): LoggingAPI {
        return retrofitBuild(
            Retrofit.Builder()
                .baseUrl(ServerAPIType.LOGGING.baseUrl)
                .client(okHttpClient)
                .addConverterFactory(MoshiConverterFactory.create(SdkMoshi.instance).asLenient())
        ).create(LoggingAPI::class.java)
    }

    fun createChallengeApi(okHttpClient: OkHttpClient): ChallengeApi {
        return retrofitBuild(
            Retrofit.Builder()
                .baseUrl(ServerAPIType.CHALLENGE.baseUrl)
                .client(okHttpClient)
                .addConverterFactory(MoshiConverterFactory.create(SdkMoshi.instance).asLenient())
        ).create(ChallengeApi::class.java)
    }

    fun createSamplingApi(okHttpClient: OkHttpClient): SamplingAPI {
        return retrofitBuild(
            Retrofit.Builder()
                .baseUrl(ServerAPIType.SAMPLING.baseUrl)
                .client(okHttpClient)
                .addConverterFactory(
                    MoshiConverterFactory.create(SdkMoshi.instance).asLenient()
                )
        ).create(
            SamplingAPI::class.java
        )
    }

    /**
     * The resulting client carries only the shared interceptors and timeouts from
     * getOkHttpClientBuilder.
     */
    fun createOkHttpClient(serverConfigInterceptor: ServerConfigInterceptor): OkHttpClient {
        return okHttpClientBuild(
            getOkHttpClientBuilder(serverConfigInterceptor)
        )
    }

    fun createOkHttpClientWithInterceptor(
        serverConfigInterceptor: ServerConfigInterceptor,
        configurationInterceptor: ServerConfigInterceptor3
    ): OkHttpClient {
        // configurationInterceptor is added after the two shared interceptors. As an application
        // interceptor, it therefore sees each request last and each response first.
        return okHttpClientBuild(
            getOkHttpClientBuilder(serverConfigInterceptor) // 添加这个拦截器
                .addInterceptor(
                    configurationInterceptor
                )
        )
    }

    /**
     * All three timeouts are 30 seconds. serverConfigInterceptor runs before RateLimitInterceptor
     * because OkHttp applies application interceptors in the order they are added.
     */
    private fun getOkHttpClientBuilder(serverConfigInterceptor: ServerConfigInterceptor): OkHttpClient.Builder {
        return OkHttpClient.Builder()
            .connectTimeout(30000L, TimeUnit.MILLISECONDS)
            .writeTimeout(30000L, TimeUnit.MILLISECONDS)
            .readTimeout(30000L, TimeUnit.MILLISECONDS)
            .addInterceptor(serverConfigInterceptor)
            .addInterceptor(RateLimitInterceptor())
    }

    // Builds through the Helios hook, which may intercept and supply the client itself.
    private fun okHttpClientBuild(builder: OkHttpClient.Builder): OkHttpClient {
        // The empty argument array and the JVM descriptor describe the no-argument build call
        // reported to the hook.
        val result: Result = HeliosApiHook().preInvoke(
            400100,
            "okhttp3/OkHttpClient\$Builder",
            "build",
            builder,
            arrayOf<Any>(),
            "okhttp3.OkHttpClient",
            ExtraInfo(false, "()Lokhttp3/OkHttpClient;", "YCtuUwA8StnfVEMkQVyDPw==")
        )
        // When the hook intercepts, its value replaces the build entirely. A value that is not an
        // OkHttpClient makes this cast throw.
        if (result.isIntercept) {
            return result.returnValue as OkHttpClient
        }
        // Without interception, the builder is built normally, with every timeout and interceptor
        // configured above.
        return builder.build()
    }

    // Builds through the Helios hook, which may intercept and supply the instance itself.
    private fun retrofitBuild(builder: Retrofit.Builder): Retrofit {
        val result: Result = HeliosApiHook().preInvoke(
            400200,
            "retrofit2/Retrofit\$Builder",
            "build",
            builder,
            arrayOf<Any>(),
            "retrofit2.Retrofit",
            ExtraInfo(false, "()Lretrofit2/Retrofit;", "YCtuUwA8StnfVEMkQVyDPw==")
        )
        // As with the client, an intercepted result must be a Retrofit instance, or this cast
        // throws.
        if (result.isIntercept) {
            return result.returnValue as Retrofit
        }
        return builder.build()
    }

}
