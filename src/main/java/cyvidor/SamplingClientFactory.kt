/*
 * Builds the sampling API's OkHttpClient with 30-second timeouts and three interceptors in order:
 * a SAMPLING server-config interceptor, then two rate-limit interceptors. Building passes through
 * HeliosApiHook.preInvoke, which can supply its own client and skip build. The companion instance
 * serves as a lazy initializer in ApiClientProvider.
 */
package cyvidor

import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import ttp.orbu.sdk.configuration.model.ServerAPIType

class SamplingClientFactory : () -> OkHttpClient {
    override fun invoke(): OkHttpClient {
        return hookOkHttpBuildConfiguration(OkHttpClient.Builder()
            .connectTimeout(30000L, TimeUnit.MILLISECONDS)
            .writeTimeout(30000L, TimeUnit.MILLISECONDS)
            .readTimeout(30000L, TimeUnit.MILLISECONDS)
            .addInterceptor(ServerConfigInterceptor2(ServerAPIType.SAMPLING))
            .addInterceptor(RateLimitInterceptor2())
            .addInterceptor(RateLimitInterceptor()),"YCtuUwA8StnfVEMkQVyCMw=="
        )
    }

    private fun hookOkHttpBuildConfiguration(instance: OkHttpClient.Builder, hookTag: String): OkHttpClient {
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
            // The hook's returnValue must be an OkHttpClient, or this cast throws.
            return param.returnValue as OkHttpClient
        } else {
            return instance.build()
        }
    }


    companion object {
        val instance = SamplingClientFactory()
    }
}
