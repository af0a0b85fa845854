/*
 * Stand-in for TTNet's Retrofit fork (not served by any registry). create(service) gives a
 * java.lang.reflect.Proxy that reads the com.bytedance.retrofit2.http annotations of the called
 * method, builds a client.Request, and returns a Call. Running the Call passes the request through
 * the interceptors in order (Interceptor.Chain), then the Client from the builder's provider sends
 * it (TTNet's SsRetrofitClient hands it to OkHttp); the body is converted to the method's type.
 */
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Client;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.client.Response;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.DELETE;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HEAD;
import com.bytedance.retrofit2.http.HTTP;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.HeaderMap;
import com.bytedance.retrofit2.http.MaxLength;
import com.bytedance.retrofit2.http.Multipart;
import com.bytedance.retrofit2.http.OPTIONS;
import com.bytedance.retrofit2.http.PATCH;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.PUT;
import com.bytedance.retrofit2.http.PartMap;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Streaming;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;

public final class Retrofit {
    private static final Gson GSON = new Gson();
    private static ExecutorService sDefaultExecutor;

    private final String endpoint;
    private final Client.Provider clientProvider;
    private final Executor httpExecutor;
    private final List<Interceptor> interceptors;
    private final List<Converter.Factory> converterFactories;
    private final List<CallAdapter.Factory> callAdapterFactories;

    private Retrofit(Builder b) {
        endpoint = b.mEndpoint;
        clientProvider = b.mClientProvider;
        httpExecutor = b.mHttpExecutor != null ? b.mHttpExecutor : defaultExecutor();
        interceptors = new ArrayList<>(b.mInterceptors);
        converterFactories = new ArrayList<>(b.mConverterFactories);
        callAdapterFactories = new ArrayList<>(b.mCallAdapterFactories);
    }

    private static synchronized ExecutorService defaultExecutor() {
        if (sDefaultExecutor == null) {
            sDefaultExecutor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "retrofit-call");
                t.setDaemon(true);
                return t;
            });
        }
        return sDefaultExecutor;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces: " + service);
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals":
                                return proxy == args[0];
                            case "hashCode":
                                return System.identityHashCode(proxy);
                            default:
                                return service.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                        }
                    }
                    return invoke(method, args != null ? args : new Object[0]);
                });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object invoke(Method method, Object[] args) throws IOException {
        Annotation[] methodAnnotations = method.getAnnotations();
        Type returnType = method.getGenericReturnType();
        CallAdapter adapter = null;
        for (CallAdapter.Factory factory : callAdapterFactories) {
            adapter = factory.get(returnType, methodAnnotations, this);
            if (adapter != null) break;
        }
        Type responseType;
        if (adapter != null) {
            responseType = adapter.responseType();
        } else if (returnType instanceof ParameterizedType
                && ((ParameterizedType) returnType).getRawType() == Call.class) {
            responseType = ((ParameterizedType) returnType).getActualTypeArguments()[0];
        } else {
            throw new IllegalArgumentException("Service methods must return Call<T>: " + method);
        }
        if (responseType instanceof WildcardType) {
            responseType = ((WildcardType) responseType).getUpperBounds()[0];
        }
        RealCall<Object> call = new RealCall<>(buildRequest(method, methodAnnotations, args), responseType,
                methodAnnotations);
        return adapter != null ? adapter.adapt(call) : call;
    }

    private Request buildRequest(Method method, Annotation[] methodAnnotations, Object[] args) throws IOException {
        String httpMethod = null;
        String path = "";
        boolean form = false;
        boolean multipart = false;
        boolean streaming = false;
        for (Annotation a : methodAnnotations) {
            if (a instanceof GET) {
                httpMethod = "GET";
                path = ((GET) a).value();
            } else if (a instanceof POST) {
                httpMethod = "POST";
                path = ((POST) a).value();
            } else if (a instanceof PUT) {
                httpMethod = "PUT";
                path = ((PUT) a).value();
            } else if (a instanceof DELETE) {
                httpMethod = "DELETE";
                path = ((DELETE) a).value();
            } else if (a instanceof PATCH) {
                httpMethod = "PATCH";
                path = ((PATCH) a).value();
            } else if (a instanceof HEAD) {
                httpMethod = "HEAD";
                path = ((HEAD) a).value();
            } else if (a instanceof OPTIONS) {
                httpMethod = "OPTIONS";
                path = ((OPTIONS) a).value();
            } else if (a instanceof HTTP) {
                httpMethod = ((HTTP) a).method();
            } else if (a instanceof FormUrlEncoded) {
                form = true;
            } else if (a instanceof Multipart) {
                multipart = true;
            } else if (a instanceof Streaming) {
                streaming = true;
            }
        }
        if (httpMethod == null) {
            throw new IllegalArgumentException("No HTTP method annotation on " + method);
        }

        String url = null;
        List<Header> headers = new ArrayList<>();
        List<String[]> queries = new ArrayList<>();
        FormBody.Builder formBody = form ? new FormBody.Builder() : null;
        MultipartBody.Builder multipartBody = null;
        TypedOutput body = null;
        Object extraInfo = null;
        int maxLength = 0;
        boolean addCommonParams = false;
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        Type[] parameterTypes = method.getGenericParameterTypes();
        // The loop reads only the annotations tested below. A parameter marked @Query, @Path,
        // @Field or @Part is passed over in this stub, and a {name} placeholder in the path is not
        // replaced. Retrofit would instead add such a value to the query string, the path, the
        // form or the multipart body.
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            for (Annotation a : parameterAnnotations[i]) {
                if (a instanceof Url) {
                    url = (String) arg;
                } else if (a instanceof com.bytedance.retrofit2.http.Method) {
                    if (httpMethod.equals("{" + ((com.bytedance.retrofit2.http.Method) a).value() + "}")) {
                        httpMethod = (String) arg;
                    }
                } else if (a instanceof QueryMap && arg != null) {
                    String encode = String.valueOf(((QueryMap) a).encode());
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) arg).entrySet()) {
                        if (e.getKey() != null && e.getValue() != null) {
                            queries.add(new String[]{e.getKey().toString(), e.getValue().toString(), encode});
                        }
                    }
                } else if (a instanceof FieldMap && arg != null && formBody != null) {
                    boolean encode = ((FieldMap) a).encode();
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) arg).entrySet()) {
                        if (e.getKey() == null || e.getValue() == null) continue;
                        if (encode) {
                            formBody.add(e.getKey().toString(), e.getValue().toString());
                        } else {
                            formBody.addEncoded(e.getKey().toString(), e.getValue().toString());
                        }
                    }
                } else if (a instanceof PartMap && arg != null && multipart) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) arg).entrySet()) {
                        if (!(e.getValue() instanceof TypedOutput)) continue;
                        TypedOutput part = (TypedOutput) e.getValue();
                        if (multipartBody == null) {
                            multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
                        }
                        multipartBody.addFormDataPart(String.valueOf(e.getKey()), part.fileName(),
                                RequestBody.create(bytesOf(part), mediaType(part.mimeType())));
                    }
                } else if (a instanceof Body) {
                    body = toTypedOutput(arg, parameterTypes[i], parameterAnnotations[i], methodAnnotations);
                } else if (a instanceof com.bytedance.retrofit2.http.Header) {
                    if (arg != null) {
                        headers.add(new Header(((com.bytedance.retrofit2.http.Header) a).value(), arg.toString()));
                    }
                } else if (a instanceof HeaderMap && arg != null) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) arg).entrySet()) {
                        if (e.getKey() != null && e.getValue() != null) {
                            headers.add(new Header(e.getKey().toString(), e.getValue().toString()));
                        }
                    }
                } else if (a instanceof HeaderList && arg != null) {
                    for (Object h : (List<?>) arg) {
                        if (h instanceof Header) headers.add((Header) h);
                    }
                } else if (a instanceof AddCommonParam) {
                    addCommonParams = Boolean.TRUE.equals(arg);
                } else if (a instanceof MaxLength) {
                    maxLength = arg != null ? ((Number) arg).intValue() : 0;
                } else if (a instanceof ExtraInfo) {
                    extraInfo = arg;
                }
            }
        }

        HttpUrl base = HttpUrl.get(endpoint);
        String target = url != null ? url : path;
        HttpUrl resolved = target == null || target.isEmpty() ? base : base.resolve(target);
        if (resolved == null) {
            throw new IllegalArgumentException("Malformed URL: " + target + " (endpoint " + endpoint + ")");
        }
        HttpUrl.Builder urlBuilder = resolved.newBuilder();
        for (String[] q : queries) {
            if (Boolean.parseBoolean(q[2])) {
                urlBuilder.addQueryParameter(q[0], q[1]);
            } else {
                urlBuilder.addEncodedQueryParameter(q[0], q[1]);
            }
        }
        if (formBody != null) {
            body = typed(formBody.build());
        } else if (multipartBody != null) {
            body = typed(multipartBody.build());
        }
        return new Request.Builder()
                .method(httpMethod)
                .url(urlBuilder.build().toString())
                .headers(headers)
                .body(body)
                .maxLength(maxLength)
                .streaming(streaming)
                .addCommonParams(addCommonParams)
                .extraInfo(extraInfo)
                .build();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private TypedOutput toTypedOutput(Object value, Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations) throws IOException {
        if (value == null || value instanceof TypedOutput) return (TypedOutput) value;
        for (Converter.Factory factory : converterFactories) {
            Converter converter = factory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, this);
            if (converter != null) return (TypedOutput) converter.convert(value);
        }
        if (value instanceof byte[]) return new TypedByteArray("application/octet-stream", (byte[]) value);
        if (value instanceof String) {
            return new TypedByteArray("text/plain; charset=UTF-8", ((String) value).getBytes(StandardCharsets.UTF_8));
        }
        return new TypedByteArray("application/json; charset=UTF-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static TypedOutput typed(RequestBody body) throws IOException {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        MediaType type = body.contentType();
        return new TypedByteArray(type != null ? type.toString() : null, buffer.readByteArray());
    }

    private static byte[] bytesOf(TypedOutput out) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        out.writeTo(bytes);
        return bytes.toByteArray();
    }

    private static MediaType mediaType(String mime) {
        return mime != null ? MediaType.parse(mime) : null;
    }

    private static Class<?> rawType(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return rawType(((ParameterizedType) type).getRawType());
        if (type instanceof WildcardType) return rawType(((WildcardType) type).getUpperBounds()[0]);
        if (type instanceof GenericArrayType) return Object[].class;
        return Object.class;
    }

    private final class RealCall<T> implements Call<T> {
        private final Request request;
        private final Type responseType;
        private final Annotation[] annotations;
        private final AtomicBoolean executed = new AtomicBoolean();
        private volatile boolean canceled;

        RealCall(Request request, Type responseType, Annotation[] annotations) {
            this.request = request;
            this.responseType = responseType;
            this.annotations = annotations;
        }

        @Override
        @SuppressWarnings("unchecked")
        public SsResponse<T> execute() throws Exception {
            if (!executed.compareAndSet(false, true)) throw new IllegalStateException("Already executed.");
            if (canceled) throw new IOException("Canceled");
            return (SsResponse<T>) new RealChain(new ArrayList<>(interceptors), 0, request).proceed(request);
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            // A second enqueue, or an enqueue after execute, reaches callback.onFailure here with
            // the IllegalStateException from execute(). Retrofit's own call throws that exception
            // straight from enqueue.
            httpExecutor.execute(() -> {
                SsResponse<T> response;
                try {
                    response = execute();
                } catch (Throwable t) {
                    callback.onFailure(this, t);
                    return;
                }
                callback.onResponse(this, response);
            });
        }

        @Override
        public void cancel() {
            canceled = true;
            request.cancel();
        }

        private SsResponse<?> toSsResponse(Response raw) throws IOException {
            int code = raw.getStatus();
            if (code < 200 || code >= 300) return SsResponse.error(raw.getBody(), raw);
            if (code == 204 || code == 205) return SsResponse.success(null, raw);
            return SsResponse.success(convert(raw.getBody()), raw);
        }

        private Object convert(TypedInput body) throws IOException {
            if (body == null) return null;
            for (Converter.Factory factory : converterFactories) {
                Converter<TypedInput, ?> converter = factory.responseBodyConverter(responseType, annotations, Retrofit.this);
                if (converter != null) return converter.convert(body);
            }
            Class<?> raw = rawType(responseType);
            if (raw == TypedInput.class) return body;
            InputStream in = body.in();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                if (raw == Void.class || "kotlin.Unit".equals(raw.getName())) return null;
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
            } finally {
                in.close();
            }
            if (raw == byte[].class) return bytes.toByteArray();
            MediaType type = mediaType(body.mimeType());
            Charset charset = type != null ? type.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
            String text = new String(bytes.toByteArray(), charset);
            if (raw == String.class) return text;
            return GSON.fromJson(text, responseType);
        }

        private final class RealChain implements Interceptor.Chain {
            private final List<Interceptor> chain;
            private final int index;
            private final Request request;

            RealChain(List<Interceptor> chain, int index, Request request) {
                this.chain = chain;
                this.index = index;
                this.request = request;
            }

            @Override
            public Request request() {
                return request;
            }

            @Override
            public SsResponse<?> proceed(Request next) throws Exception {
                if (index < chain.size()) {
                    return chain.get(index).intercept(new RealChain(chain, index + 1, next));
                }
                if (canceled) throw new IOException("Canceled");
                return toSsResponse(clientProvider.get().execute(next));
            }
        }
    }

    public static final class Builder {
        private String mEndpoint;
        private Client.Provider mClientProvider;
        private Executor mHttpExecutor;
        private final List<Interceptor> mInterceptors = new ArrayList<>();
        private final List<Converter.Factory> mConverterFactories = new ArrayList<>();
        private final List<CallAdapter.Factory> mCallAdapterFactories = new ArrayList<>();

        public Builder setEndpoint(String endpoint) {
            this.mEndpoint = endpoint;
            return this;
        }

        public Builder client(Client.Provider provider) {
            this.mClientProvider = provider;
            return this;
        }

        /** Runs enqueued calls; without one a shared thread pool does. */
        public Builder httpExecutor(Executor executor) {
            this.mHttpExecutor = executor;
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            if (interceptor != null) mInterceptors.add(interceptor);
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            if (factory != null) mConverterFactories.add(factory);
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            if (factory != null) mCallAdapterFactories.add(factory);
            return this;
        }

        public Retrofit build() {
            if (mEndpoint == null || HttpUrl.parse(mEndpoint) == null) {
                throw new IllegalStateException("Endpoint must be an http(s) URL: " + mEndpoint);
            }
            if (mClientProvider == null) throw new IllegalStateException("Client provider required.");
            return new Retrofit(this);
        }
    }
}
