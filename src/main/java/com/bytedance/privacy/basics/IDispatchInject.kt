package com.bytedance.privacy.basics

/**
 * Lets a component ask for the dispatch state without depending on the dispatch SDK.
 */
interface IDispatchInject {
    fun isUSTTP(): Boolean
}
