package cyvidor;

import java.util.List;
import java.util.UUID;

import kotlin.collections.CollectionsKt;

public interface EventRepository3 extends CrudRepository<TtpEvent<? extends Payload>, UUID> {

    /**
     * Kotlin default-argument bridges. Bit n of the mask marks argument n as omitted. A non-null
     * last argument means a super call, which is rejected.
     */
    final class DefaultImpls {
        public static int countAll$default(EventRepository3 eventRepository3, List list, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: countAll");
            }
            // If the list is omitted, it defaults to an empty list.
            if ((i & 1) != 0) {
                list = CollectionsKt.emptyList();
            }
            return eventRepository3.countAll(list);
        }

        public static List getAll$default(EventRepository3 eventRepository3, int i, List list, int i2, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAll");
            }
            // Mask bit 0 sets the limit to Integer.MAX_VALUE, in effect no limit. Bit 1 sets the
            // list to empty. Example: mask 3 calls getAll(Integer.MAX_VALUE, emptyList()).
            if ((i2 & 1) != 0) {
                i = Integer.MAX_VALUE;
            }
            if ((i2 & 2) != 0) {
                list = CollectionsKt.emptyList();
            }
            return eventRepository3.getAll(i, list);
        }

        public static List getByKind$default(EventRepository3 eventRepository3, int i, String str, int i2, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getByKind");
            }
            // Only the limit has a default. The kind is always passed through as given.
            if ((i2 & 1) != 0) {
                i = Integer.MAX_VALUE;
            }
            return eventRepository3.getByKind(i, str);
        }
    }

    int countAll(List<String> list);

    int countByKind(String str);

    List<TtpEvent<? extends Payload>> getAll(int i, List<String> list);

    List<TtpEvent<? extends Payload>> getByKind(int i, String str);

    List<String> getKinds();
}
