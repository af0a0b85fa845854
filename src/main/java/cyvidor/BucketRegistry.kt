package cyvidor

import java.util.concurrent.ConcurrentHashMap

/**
 * Registry of buckets keyed by their dotted id.
 */
class BucketRegistry : BucketHandler {

    val buckets: ConcurrentHashMap<String, Bucket> = ConcurrentHashMap()

    /**
     * Re-registering an id keeps the stored instance and only swaps its strategy, so references
     * already handed out see the new strategy.
     */
    override fun register(bucket: Bucket) {
        val existing = buckets[bucket.id]
        if (existing != null) {
            existing.strategy = bucket.strategy
        } else {
            buckets[bucket.id] = bucket
        }
    }

    override fun isEnabled(bucketId: String): Boolean =
        findBucket(bucketId)?.strategy?.shouldSample() == true

    /**
     * Walks up the dotted namespace: for ``a.b.c`` looks up
     * ``a.b.c``, then ``a.b``, then ``a``,
     * returning the first bucket that exists. Returns null when no ancestor is registered.
     */
    override fun findBucket(bucketId: String): Bucket? {
        var key = bucketId
        while (key.isNotEmpty()) {
            buckets[key]?.let { return it }
            // With no dot left this yields an empty key, which ends the loop after the top-level
            // segment.
            key = key.substringBeforeLast('.', "")
        }
        return null
    }
}
