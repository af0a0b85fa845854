/*
 * Maps a request's final URL to the DomainState that says how that domain is handled.
 */
package com.bytedance.privacy.dispatch.api.intercept

interface IDomainStateMachine {
    fun decideDomainState(finalUrl: String): DomainState
}
