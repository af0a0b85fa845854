package com.jalnemex.core.config

/** Tells which kind of domain a host is (e.g. first or third party), for the intercept reports. */
interface IDomainTypeIdentifier {
    fun identify(host: String?): String?
}
