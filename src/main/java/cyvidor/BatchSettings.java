/*
 * Constants for batching: a default limit of 10000 and two key strings.
 */
package cyvidor;

public final class BatchSettings {

    public static final long defaultMaxBatch = 10000L;

    public static final String maxBatchKey = "maxBatch";

    public static final String seedIdKey = "seedId";
}
