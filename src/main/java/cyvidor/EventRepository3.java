/*
 * Repository of events keyed by UUID that counts and lists them, either skipping given kinds or
 * filtering by one kind, and that lists kinds. The nested DefaultImpls holds Kotlin
 * default-argument bridges: each one reads a bit mask of omitted arguments, fills in defaults and
 * forwards to the interface method.
 */
package cyvidor;

import java.util.List;
import java.util.UUID;

import kotlin.collections.CollectionsKt;

public interface EventRepository3 extends CrudRepository<TtpEvent<? extends Payload>, UUID> {

    final class DefaultImpls {
        /**
         * Bit 0 marks excludeKinds as omitted and replaces it with an empty list; a non-null
         * marker means a super call, which is rejected.
         */
        public static int countAll$default(EventRepository3 eventRepository3, List excludeKinds, int mask, Object superCallMarker) {
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: countAll");
            }
            if ((mask & 1) != 0) {
                excludeKinds = CollectionsKt.emptyList();
            }
            return eventRepository3.countAll(excludeKinds);
        }

        /**
         * Bit 0 sets limit to Integer.MAX_VALUE and bit 1 sets excludeKinds to an empty list; mask
         * 3 uses both defaults, while mask 2 keeps the given limit.
         */
        public static List getAll$default(EventRepository3 eventRepository3, int limit, List excludeKinds, int mask, Object superCallMarker) {
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAll");
            }
            if ((mask & 1) != 0) {
                limit = Integer.MAX_VALUE;
            }
            if ((mask & 2) != 0) {
                excludeKinds = CollectionsKt.emptyList();
            }
            return eventRepository3.getAll(limit, excludeKinds);
        }

        /**
         * Only limit has a default, on bit 0; kind must always be passed.
         */
        public static List getByKind$default(EventRepository3 eventRepository3, int limit, String kind, int mask, Object superCallMarker) {
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getByKind");
            }
            if ((mask & 1) != 0) {
                limit = Integer.MAX_VALUE;
            }
            return eventRepository3.getByKind(limit, kind);
        }
    }

    int countAll(List<String> excludeKinds);

    int countByKind(String kind);

    List<TtpEvent<? extends Payload>> getAll(int limit, List<String> excludeKinds);

    List<TtpEvent<? extends Payload>> getByKind(int limit, String kind);

    List<String> getKinds();
}
