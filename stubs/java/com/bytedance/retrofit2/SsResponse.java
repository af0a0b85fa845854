/*
 * Stand-in for TTNet's Retrofit fork (not served by any registry): a converted response: the
 * body converted to the service method's type (on success), and the raw response with code and
 * headers.
 */
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Response;
import com.bytedance.retrofit2.mime.TypedInput;

import java.util.List;

public final class SsResponse<T> {
    private final Response raw;
    private final T body;
    private final TypedInput errorBody;

    private SsResponse(Response raw, T body, TypedInput errorBody) {
        this.raw = raw;
        this.body = body;
        this.errorBody = errorBody;
    }

    public static <T> SsResponse<T> success(T body, Response raw) {
        return new SsResponse<>(raw, body, null);
    }

    /** A response whose body did not convert: body() is null, errorBody() holds the raw body. */
    public static SsResponse<Object> error(TypedInput body, Response raw) {
        return new SsResponse<>(raw, null, body);
    }

    public T body() {
        return body;
    }

    public TypedInput errorBody() {
        return errorBody;
    }

    public boolean isSuccessful() {
        return code() >= 200 && code() < 300;
    }

    public int code() {
        return raw.getStatus();
    }

    public String message() {
        return raw.getReason();
    }

    public List<Header> headers() {
        return raw.getHeaders();
    }

    public Response raw() {
        return raw;
    }
}
