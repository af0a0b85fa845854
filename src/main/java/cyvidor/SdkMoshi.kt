package cyvidor

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/** The JSON mapper of the SDK's API clients; reads and writes the Kotlin request and response models. */
object SdkMoshi {
    val instance: Moshi by lazy { Moshi.Builder().add(KotlinJsonAdapterFactory()).build() }
}
