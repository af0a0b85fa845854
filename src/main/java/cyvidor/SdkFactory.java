/*
 * Module that hands out the shared EventRegistry from a lazy singleton and builds a new
 * NetworkCallHandler each time a call executor is requested.
 */
package cyvidor;

@RuntimeMarker
public final class  SdkFactory implements SdkModule {

    public final EventRegistry getCore() {
        return (EventRegistry) SdkSingletons.eventRegistryLazy.getValue();
    }


    public final RetrofitExecutor createCallExecutor() {
        return new NetworkCallHandler();
    }

}
