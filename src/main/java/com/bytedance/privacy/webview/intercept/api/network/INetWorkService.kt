/*
 * Declares the HTTP requests the SDK can make as annotated Retrofit-style signatures with no
 * bodies. No method fixes a path: the full address is passed on each call through @Url, so one
 * service can reach any endpoint. Every method takes an @AddCommonParam flag, and most also take a
 * query map, a @HeaderList and an @ExtraInfo value. Results come back as String for doGet and the
 * form, multipart, body and JSON posts, as TypedInput for downloads, postDataStream and the
 * OPTIONS/PUT/DELETE/PATCH calls, and as Unit for HEAD.
 */
package com.bytedance.privacy.webview.intercept.api.network

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.DELETE
import com.bytedance.retrofit2.http.ExtraInfo
import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.HEAD
import com.bytedance.retrofit2.http.HeaderList
import com.bytedance.retrofit2.http.MaxLength
import com.bytedance.retrofit2.http.Multipart
import com.bytedance.retrofit2.http.OPTIONS
import com.bytedance.retrofit2.http.PATCH
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.PUT
import com.bytedance.retrofit2.http.PartMap
import com.bytedance.retrofit2.http.QueryMap
import com.bytedance.retrofit2.http.Streaming
import com.bytedance.retrofit2.http.Url
import com.bytedance.retrofit2.mime.TypedInput
import com.bytedance.retrofit2.mime.TypedOutput
import com.google.gson.JsonObject

interface INetWorkService {
    /**
     * Plain GET whose response body comes back as a String; query values may be null.
     */
    @GET
    fun doGet(
        @AddCommonParam isAdd: Boolean,
        @MaxLength maxLength: Int,
        @Url basePath: String,
        @QueryMap(encode = true) params: Map<String, String?>,
        @HeaderList configs: List<Header?>?,
        @ExtraInfo extraInfoObj: Any?
    ): Call<String>

    /**
     * Three downloadFile overloads stream the body as TypedInput; this one sends no header list
     * and no extra info.
     */
    @GET
    @Streaming
    fun downloadFile(
        @AddCommonParam isAdd: Boolean,
        @MaxLength maxLength: Int,
        @Url basePath: String,
        @QueryMap(encode = true) params: Map<String, String>
    ): Call<TypedInput>

    /**
     * Adds a header list and extra info after the query map.
     */
    @GET
    @Streaming
    fun downloadFile(
        @AddCommonParam useCommonParams: Boolean,
        @MaxLength maxLength: Int,
        @Url basePath: String,
        @QueryMap(encode = true) params: Map<String, String>,
        @HeaderList configs: List<Header?>?,
        @ExtraInfo extraInfoObj: Any?
    ): Call<TypedInput>

    /**
     * Takes the headers before the query map and has no extra info; a caller selects this overload
     * by passing the list before the map.
     */
    @GET
    @Streaming
    fun downloadFile(
        @AddCommonParam useCommonParams: Boolean,
        @MaxLength maxLength: Int,
        @Url basePath: String,
        @HeaderList configs: List<Header?>?,
        @QueryMap(encode = true) params: Map<String, String>
    ): Call<TypedInput>

    /**
     * Form POST: postBody becomes encoded form fields, while params stay URL query parameters
     * that, unlike most query maps here, are not marked encode = true.
     */
    @FormUrlEncoded
    @POST
    fun doPost(
        @AddCommonParam isAdd: Boolean,
        @MaxLength maxLength: Int,
        @Url basePath: String,
        @QueryMap params: Map<String, String?>?,
        @FieldMap(encode = true) postBody: Map<String, String?>?,
        @HeaderList configs: List<Header?>?,
        @ExtraInfo extraInfoObj: Any?
    ): Call<String>

    /**
     * Multipart POST where each map entry is one part; unlike most methods here, the header list
     * itself is non-null.
     */
    @Multipart
    @POST
    fun postMultiPart(
        @AddCommonParam isAdd: Boolean,
        @MaxLength maxLength: Int,
        @Url basePath: String,
        @QueryMap(encode = true) params: Map<String, String?>,
        @PartMap partBody: Map<String, TypedOutput>,
        @HeaderList configs: List<Header?>,
        @ExtraInfo extraInfoObj: Any?
    ): Call<String>

    /**
     * POST with a raw TypedOutput body, returning the response text.
     */
    @POST
    fun postBody(
        @AddCommonParam isAdd: Boolean,
        @MaxLength maxLength: Int,
        @Url basePath: String,
        @QueryMap(encode = true) params: Map<String, String>,
        @Body body: TypedOutput,
        @HeaderList configs: List<Header?>?,
        @ExtraInfo extraInfoObj: Any?
    ): Call<String>

    /**
     * POST whose body is a Gson JsonObject that may be null; its query map is not marked encode =
     * true.
     */
    @POST
    fun postJson(
        @AddCommonParam isAdd: Boolean,
        @MaxLength maxLength: Int,
        @Url basePath: String,
        @QueryMap requestParams: Map<String, String?>?,
        @Body jsonObject: JsonObject?,
        @HeaderList configs: List<Header?>?,
        @ExtraInfo extraInfoObj: Any?
    ): Call<String>

    /**
     * HEAD returns Call<Unit>, so only the response status and headers are of use; it takes no
     * maxLength.
     */
    @HEAD
    @Streaming
    fun doHead(
        @AddCommonParam isAdd: Boolean,
        @Url basePath: String,
        @QueryMap(encode = true) params: Map<String, String>,
        @HeaderList configs: List<Header?>,
        @ExtraInfo extraInfoObj: Any?
    ): Call<Unit>

    /**
     * Sends a TypedOutput body and returns the raw TypedInput; it has no query map or extra info,
     * takes a nullable URL, and puts the common-param flag last.
     */
    @POST
    fun postDataStream(
        @MaxLength maxLength: Int,
        @Url url: String?,
        @Body body: TypedOutput,
        @HeaderList headers: List<Header?>?,
        @AddCommonParam isAddCommonParams: Boolean
    ): Call<TypedInput>

    /**
     * OPTIONS, PUT, DELETE and PATCH share one shape: a streamed TypedInput response, no
     * maxLength, and an optional body for the last three.
     */
    @Streaming
    @OPTIONS
    fun doOption(
        @AddCommonParam isAdd: Boolean,
        @Url basePath: String,
        @QueryMap(encode = true) params: Map<String, String?>,
        @HeaderList configs: List<Header?>?,
        @ExtraInfo extraInfoObj: Any?
    ): Call<TypedInput>

    @Streaming
    @PUT
    fun doPut(
        @AddCommonParam isAdd: Boolean,
        @Url basePath: String,
        @QueryMap(encode = true) params: Map<String, String?>,
        @Body body: TypedOutput?,
        @HeaderList configs: List<Header?>?,
        @ExtraInfo extraInfoObj: Any?
    ): Call<TypedInput>

    @Streaming
    @DELETE
    fun doDelete(
        @AddCommonParam isAdd: Boolean,
        @Url basePath: String,
        @QueryMap(encode = true) params: Map<String, String?>,
        @Body body: TypedOutput?,
        @HeaderList configs: List<Header?>?,
        @ExtraInfo extraInfoObj: Any?
    ): Call<TypedInput>

    @Streaming
    @PATCH
    fun doPatch(
        @AddCommonParam isAdd: Boolean,
        @Url basePath: String,
        @QueryMap(encode = true) params: Map<String, String?>,
        @Body body: TypedOutput?,
        @HeaderList configs: List<Header?>?,
        @ExtraInfo extraInfoObj: Any?
    ): Call<TypedInput>
}
