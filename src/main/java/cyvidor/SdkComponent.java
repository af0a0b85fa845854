/*
 * Contract for the SDK's top-level component: it exposes the factory, controller, repository,
 * service factory and API client provider, has a release call, and offers a suspend call that
 * activates from a context and a current state, returning an active result.
 */
package cyvidor;

import kotlin.coroutines.Continuation;

import ttp.orbu.sdk.TTPOrbuSdk;
import ttp.orbu.sdk.init.TTPOrbuActiveResult;
import ttp.orbu.sdk.init.TTPOrbuContext;

public interface SdkComponent {
    
    ApiClientProvider getApiClientProvider();
    
    ServiceFactory getServiceFactory();
    
    void release();
    
    SdkFactory getSdkFactory();

    SdkController getSdkController();
    
    SdkRepository getSdkRepository();
    
    Object activateOrbuResult(TTPOrbuContext tTPOrbuContext, TTPOrbuSdk.OrbuState orbuState, Continuation<? super TTPOrbuActiveResult> continuation);
}
