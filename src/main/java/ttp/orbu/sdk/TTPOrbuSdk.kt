/*
 * Gives the SDK one entry point that builds per-channel interceptors, reports the SDK version and
 * starts activation. The interceptor map and the version map are each built on first access and
 * then reused. activateOrbu sets the two config providers on the context, applies the context's
 * extra info to OlderVersionConfig and hands activation to the SandboxManager instance.
 * activateOrbuResult suspends on the activate service instead and passes its result to the
 * callback.
 */
package ttp.orbu.sdk

import org.json.JSONException
import ttp.orbu.sdk.init.TTPOrbuActiveResult
import ttp.orbu.sdk.init.TTPOrbuContext
import ttp.orbu.sdk.init.TTPOrbusActiveCallback
import cyvidor.AppToAppInterceptor
import cyvidor.GeckoInterceptor
import cyvidor.LiveAudioInterceptor
import cyvidor.LiveSeiInterceptor
import cyvidor.LiveVideoInterceptor
import cyvidor.Logger2
import cyvidor.NetworkInterceptor
import cyvidor.OlderVersionConfig
import cyvidor.SandboxManager
import cyvidor.SdkInterceptor
import cyvidor.ServiceLocator
import cyvidor.SettingsInterceptor
import cyvidor.SystemApiInterceptor
import cyvidor.WebRequestInterceptor
import cyvidor.WebRouterInterceptor

object TTPOrbuSdk {

    /**
     * The state is forwarded unchanged to the sandbox or activate service; nothing here branches
     * on it.
     */
    enum class OrbuState {
        PRE_ACTIVE,
        ENABLE,
        DISABLE
    }

    /**
     * Each channel maps to a one-element list, and every interceptor except GeckoInterceptor is
     * given the SandboxManager instance.
     */
    private val interceptorsLazy: Lazy<Map<Channel, List<ITTPOrbuInterceptor<*>>>> = lazy {
        mapOf<Channel, List<ITTPOrbuInterceptor<*>>>(
            Channel.NETWORK to listOf(NetworkInterceptor(SandboxManager.getInstance())),
            Channel.SDK to listOf(SdkInterceptor(SandboxManager.getInstance())),
            Channel.WEB to listOf(WebRequestInterceptor(SandboxManager.getInstance())),
            Channel.WEB_ROUTER to listOf(WebRouterInterceptor(SandboxManager.getInstance())),
            Channel.APP_TO_APP to listOf(AppToAppInterceptor(SandboxManager.getInstance())),
            Channel.SETTINGS to listOf(SettingsInterceptor(SandboxManager.getInstance())),
            Channel.GECKO to listOf(GeckoInterceptor()),
            Channel.SYSTEM_API to listOf(SystemApiInterceptor(SandboxManager.getInstance())),
            Channel.LIVE_VIDEO to listOf(LiveVideoInterceptor(SandboxManager.getInstance())),
            Channel.LIVE_AUDIO to listOf(LiveAudioInterceptor(SandboxManager.getInstance())),
            Channel.LIVE_SEI to listOf(LiveSeiInterceptor(SandboxManager.getInstance())),
        )
    }

    fun getInterceptors(): Map<Channel, List<ITTPOrbuInterceptor<*>>> = interceptorsLazy.value

    /**
     * Returns the same cached map object as getInterceptors.
     */
    fun interceptorsMap(): Map<Channel, List<ITTPOrbuInterceptor<*>>> = getInterceptors()

    /**
     * The version provider runs once, on first call to getVersions; later calls return the cached
     * single-entry map.
     */
    private val versionLazy: Lazy<Map<String, String>> = lazy {
        mapOf<String, String>(
            Version.sdkVersion.name to Version.sdkVersion.value.invoke()
        )
    }

    fun getVersions(): Map<String, String> = versionLazy.value

    @Throws(JSONException::class)
    fun activateOrbu(
        state: OrbuState,
        context: TTPOrbuContext,
        callback: TTPOrbusActiveCallback,
        generalConfigProvider: (() -> String?)? = null,
        orbuCodeConfigProvider: (() -> String?)? = null
    ) {
        // The providers are set before applyConfig and activate so later steps can read them;
        // passing null clears any earlier provider.
        context.generalConfigProvider = generalConfigProvider
        context.orbuCodeConfigProvider = orbuCodeConfigProvider

        OlderVersionConfig.getInstance().applyConfig(context.getExtraInfo())

        Logger2.logd(
            "TTPOrbuSdk", "ActivateOrbu is called for DepGraph instance ${SandboxManager.getInstance()}, with state $state, with context $context"
        )

        SandboxManager.getInstance().activate(context, state, callback)
    }

    suspend fun activateOrbuResult(
        state: OrbuState,
        context: TTPOrbuContext,
        callback: (TTPOrbuActiveResult) -> Unit = { },
    ) {
        // Suspends until the service returns, then runs the callback, which by default does
        // nothing.
        val result = ServiceLocator.activateService().activate(context, state)
        callback(result)
    }

}
