/*
 * Asynchronously records a checkpoint with a cache type, yields a TraceLog and exposes the storage
 * it uses.
 */
package cyvidor;

import kotlin.coroutines.Continuation;

public interface EventRecorder {
    Object record(long sdkCheckpoint, Object cacheType, Continuation<? super TraceLog> continuation);

    EventStorage getStorage();
}
