/*
 * Stand-in for TTNet's Retrofit fork (not served by any registry): adapts a Call to the return
 * type of a service method. Factories added with Retrofit.Builder.addCallAdapterFactory are asked
 * first; without one, a service method must return Call<T>.
 */
package com.bytedance.retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface CallAdapter<R, T> {
    /** The body type R that the Call converts the response to. */
    Type responseType();

    T adapt(Call<R> call);

    abstract class Factory {
        /** An adapter for this return type, or null if this factory can't. */
        public abstract CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit);
    }
}
