/*
 * Maps the SDK activation state given at construction to the matching OrbuStatus when fetchConfig
 * is called: PRE_ACTIVE gives PreActive, ENABLE gives Active and DISABLE gives InActive.
 */
package cyvidor

import ttp.orbu.sdk.TTPOrbuSdk

class ActivationStateProvider(val activationState: TTPOrbuSdk.OrbuState) : ConfigFetcher {
    val className = ActivationStateProvider::class.simpleName
    override suspend fun fetchConfig(): OrbuStatus {
        return try {
            when (activationState) {
                TTPOrbuSdk.OrbuState.PRE_ACTIVE -> {
                    OrbuStatus.PreActive
                }
                TTPOrbuSdk.OrbuState.ENABLE -> {
                    OrbuStatus.Active
                }
                TTPOrbuSdk.OrbuState.DISABLE -> {
                    OrbuStatus.InActive
                }
            }
        } catch (t: Throwable) {
            Logger.loge("Error while getting the Activation state", className, t)
            // Any error is logged and replaced by a fetch failure with no detail, so callers never
            // see the original throwable.
            throw ConfigFetcher.FetchFailure.NoDetailFailure()
        }
    }
}
