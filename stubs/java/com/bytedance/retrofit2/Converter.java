/*
 * Stand-in for TTNet's Retrofit fork (not served by any registry): converts bodies between the
 * wire (TypedInput/TypedOutput) and the types a service method uses. Factories added with
 * Retrofit.Builder.addConverterFactory are asked first; without one, Retrofit converts String,
 * byte[], TypedInput/TypedOutput itself and other types as JSON (Gson).
 */
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface Converter<F, T> {
    T convert(F value) throws IOException;

    abstract class Factory {
        /** A converter for response bodies of this type, or null if this factory can't. */
        public Converter<TypedInput, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return null;
        }

        /** A converter for @Body values of this type, or null if this factory can't. */
        public Converter<?, TypedOutput> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                Annotation[] methodAnnotations, Retrofit retrofit) {
            return null;
        }
    }
}
