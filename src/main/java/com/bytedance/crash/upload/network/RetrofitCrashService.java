/*
 * Declares the TTNet calls crash upload makes: one POST and two GET overloads. Each takes the full
 * url as a parameter and returns the raw body as TypedInput. A per-call flag chooses whether
 * common parameters are added.
 */
package com.bytedance.crash.upload.network;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.HeaderMap;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.util.List;
import java.util.Map;

/**
 * The crash uploads' TTNet service: report posts a body to the full url, fetch reads it.
 */
public interface RetrofitCrashService {

    @POST
    Call<TypedInput> report(@Url String url, @Body TypedOutput body, @HeaderList List<Header> headers,
                            @AddCommonParam boolean addCommonParams);

    /**
     * Takes headers both as a Header list and as a name-to-value map.
     */
    @GET
    Call<TypedInput> fetch(@Url String url, @HeaderList List<Header> headers, @HeaderMap Map<String, String> headerMap,
                           @AddCommonParam boolean addCommonParams);

    /**
     * Same fetch without the Header list.
     */
    @GET
    Call<TypedInput> fetch(@Url String url, @HeaderMap Map<String, String> headerMap,
                           @AddCommonParam boolean addCommonParams);
}
