package cyvidor;

import java.util.Map;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;

import ttp.orbu.sdk.app.domain.usecase.TTPResult;

public interface SampleUploader2 {

    final class DefaultImpls {
        /**
         * Mask bit 3 (value 8) marks the fourth argument, the map, as omitted; it then defaults to
         * an empty map. A non-null last argument means a super call, which is rejected.
         */
        public static Object putSample$default(SampleUploader2 sampleUploader2, String str, byte[] bArr, String str2, Map map, Continuation continuation, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: putSample");
            }
            Map map2 = map;
            if ((i & 8) != 0) {
                map2 = MapsKt.emptyMap();
            }
            return sampleUploader2.putSample(str, bArr, str2, map2, continuation);
        }
    }

    /**
     * Suspend function: it may return the suspension marker instead of the TTPResult.
     */
    Object putSample(String str, byte[] bArr, String str2, Map<String, String> map, Continuation<? super TTPResult<Unit>> continuation);
}
