/*
 * Contract for uploading a byte sample under an event ID and a bucket ID with optional headers,
 * resolved asynchronously to a TTPResult.
 */
package cyvidor;

import java.util.Map;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;

import ttp.orbu.sdk.app.domain.usecase.TTPResult;

public interface SampleUploader2 {

    final class DefaultImpls {
        /**
         * Kotlin default-argument bridge in which only bit 8, the fourth parameter headers, has a
         * default, an empty map; mask 8 drops any given headers and mask 0 keeps them. A non-null
         * marker means a super call and is rejected.
         */
        public static Object putSample$default(SampleUploader2 sampleUploader2, String eventId, byte[] data, String bucketId, Map headers, Continuation continuation, int mask, Object superCallMarker) {
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: putSample");
            }
            Map headersOrDefault = headers;
            if ((mask & 8) != 0) {
                headersOrDefault = MapsKt.emptyMap();
            }
            return sampleUploader2.putSample(eventId, data, bucketId, headersOrDefault, continuation);
        }
    }

    Object putSample(String eventId, byte[] data, String bucketId, Map<String, String> headers, Continuation<? super TTPResult<Unit>> continuation);
}
