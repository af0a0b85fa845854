/*
 * Supplies an OkHttpClient with 30-second connect, write and read timeouts and no interceptors,
 * meant for use as a lazy initializer. Its build call passes through HeliosApiHook.preInvoke,
 * which may return a client of its own in place of calling build.
 */
package cyvidor

import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class ChallengeClientFactory : () -> OkHttpClient {
    override fun invoke(): OkHttpClient {
        return hookOkHttpBuildConfiguration(OkHttpClient.Builder()
            .connectTimeout(30000L, TimeUnit.MILLISECONDS)
            .writeTimeout(30000L, TimeUnit.MILLISECONDS)
            .readTimeout(30000L, TimeUnit.MILLISECONDS),"YCtuUwA8StnfVEMkQVyCMw=="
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
            return param.returnValue as OkHttpClient
        } else {
            return instance.build()
        }
    }


    companion object {
        /**
         * One shared factory object can be passed to lazy; each invoke still builds a new client.
         */
        val instance = ChallengeClientFactory()
    }
}
