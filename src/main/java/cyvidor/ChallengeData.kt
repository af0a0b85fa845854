/*
 * Immutable challenge record; every field except challengeType is nullable, and extension defaults
 * to an empty map.
 */
package cyvidor

import java.util.Date

data class ChallengeData(
    val challengeType: ProofType,
    val seedId: Int?,
    val token: String?,
    val serverTimestamp: Date?,
    val requestedLeadingZeros: Int?,
    val extension: Map<String, List<String>>? = emptyMap(),
)
