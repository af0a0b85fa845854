/*
 * Converts between Date and epoch milliseconds in both directions, turning null into null so that
 * absent values stay absent.
 */
package cyvidor;

import java.util.Date;

public final class DateConverter {
    public final Date fromTimestamp(Long l) {
        if (l != null) {
            return new Date(l.longValue());
        }
        return null;
    }

    public final Long toTimestamp(Date date) {
        if (date != null) {
            return Long.valueOf(date.getTime());
        }
        return null;
    }
}
