/*
 * Asynchronously sends a map payload, yields a response map and exposes its configuration.
 */
package cyvidor;

import java.util.Map;

import kotlin.coroutines.Continuation;

public interface PayloadSender {
    Object send(Map<String, ?> map, Continuation<? super Map<String, ?>> continuation);

    PayloadSenderConfig getConfig();
}
