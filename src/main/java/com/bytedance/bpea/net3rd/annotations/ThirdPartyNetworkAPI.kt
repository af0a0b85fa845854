package com.bytedance.bpea.net3rd.annotations

/**
 * Marks a Retrofit service interface as a third-party network API; only marked interfaces can be
 * created through the BPEA third-party Retrofit.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ThirdPartyNetworkAPI
