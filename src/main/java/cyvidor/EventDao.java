/*
 * Declares storage operations on event records: insert, delete by entity or by UUID, lookup by id,
 * and queries that count or fetch events by kind, some with a batch limit. The nested class
 * supplies Kotlin-style default arguments. A bit mask marks which parameters the caller left out,
 * and a non-null marker object makes the call throw.
 */
package cyvidor;

import java.util.List;
import java.util.UUID;

import kotlin.collections.CollectionsKt;

import ttp.orbu.sdk.repository.model.DBEvent;

public interface EventDao {

    long insert(final DBEvent event);

    int delete(final DBEvent event);

    public int deleteById(UUID id);

    DBEvent getById(UUID id);

    List<DBEvent> getAllExcluding(List<String> excludeKinds, int batchSize);

    List<String> getDistinctKinds();

    List<DBEvent> getByKind(String kind, int batchSize);

    int countExcluding(List<String> excludeKinds);

    int countByKind(String kind);

    public final class EventDaoDefaults {
        /**
         * Bit 1 of mask means the exclusion list was omitted, so an empty list is passed instead.
         */
        public static int countExcluding(EventDao eventDao, List list, int mask, Object superCallMarker) {
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: countAll");
            }
            if ((mask & 1) != 0) {
                list = CollectionsKt.emptyList();
            }
            return eventDao.countExcluding(list);
        }

        public static List getAllExcluding(EventDao eventDao, List list, int batchSize, int mask, Object superCallMarker) {
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAll");
            }
            if ((mask & 1) != 0) {
                list = CollectionsKt.emptyList();
            }
            // Bit 2 means batchSize was omitted, and Integer.MAX_VALUE takes its place. For
            // example, mask 3 passes an empty list and Integer.MAX_VALUE.
            if ((mask & 2) != 0) {
                batchSize = Integer.MAX_VALUE;
            }
            return eventDao.getAllExcluding(list, batchSize);
        }

        /**
         * Only bit 2 is checked, because kind has no default and bit 1 has no effect here.
         */
        public static List getByKind(EventDao eventDao, String kind, int batchSize, int mask, Object superCallMarker) {
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getByKind");
            }
            if ((mask & 2) != 0) {
                batchSize = Integer.MAX_VALUE;
            }
            return eventDao.getByKind(kind, batchSize);
        }
    }
}
