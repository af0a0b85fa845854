/*
 * Stand-in for TTNet's RetrofitUtils (not served by any registry): createSsService builds a
 * Retrofit service on baseUrl whose calls go through SsRetrofitClient (OkHttp) and through the
 * interceptors registered with addInterceptor (in the order added, including those added after the
 * service was built); the build goes through the static hook, as a woven call site's does.
 */
package com.bytedance.ttnet.utils;

import com.bytedance.frameworks.baselib.network.http.retrofit.SsHttpExecutor;
import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.helios.statichook.api.HeliosApiHook;
import com.bytedance.helios.statichook.api.Result;
import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttnet.retrofit.SsRetrofitClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;

public class RetrofitUtils {
    private static final List<Interceptor> sInterceptors = new CopyOnWriteArrayList<>();
    private static final SsHttpExecutor sExecutor = new SsHttpExecutor();

    /** Runs the registered interceptors (as they are when the call runs) inside a service's chain. */
    private static final Interceptor sGlobalInterceptors =
            chain -> new GlobalChain(new ArrayList<>(sInterceptors), 0, chain, chain.request()).proceed(chain.request());

    public static void addInterceptor(Interceptor interceptor) {
        if (interceptor != null && !sInterceptors.contains(interceptor)) {
            sInterceptors.add(interceptor);
        }
    }

    /** The service, or null when baseUrl is not an http(s) URL. */
    public static <S> S createSsService(String baseUrl, Class<S> service) {
        if (baseUrl == null || HttpUrl.parse(baseUrl) == null) return null;
        Retrofit.Builder builder = new Retrofit.Builder()
                .setEndpoint(baseUrl)
                .client(SsRetrofitClient::new)
                .httpExecutor(sExecutor)
                .addInterceptor(sGlobalInterceptors);
        // The build call as the static hook weaves it (API id 400200), so Helios sees the calls.
        Result hook = new HeliosApiHook().preInvoke(400200, "com/bytedance/retrofit2/Retrofit$Builder", "build", builder,
                new Object[0], "com.bytedance.retrofit2.Retrofit",
                new ExtraInfo(false, "()Lcom/bytedance/retrofit2/Retrofit;", "com/bytedance/ttnet/utils/RetrofitUtils"));
        return (hook.isIntercept() ? (Retrofit) hook.getReturnValue() : builder.build()).create(service);
    }

    private static final class GlobalChain implements Interceptor.Chain {
        private final List<Interceptor> interceptors;
        private final int index;
        private final Interceptor.Chain outer;
        private final Request request;

        GlobalChain(List<Interceptor> interceptors, int index, Interceptor.Chain outer, Request request) {
            this.interceptors = interceptors;
            this.index = index;
            this.outer = outer;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public SsResponse<?> proceed(Request next) throws Exception {
            if (index < interceptors.size()) {
                return interceptors.get(index).intercept(new GlobalChain(interceptors, index + 1, outer, next));
            }
            return outer.proceed(next);
        }
    }
}
