package cyvidor

/**
 * Proof types, each identified by a wire name and a UUID.
 * */
enum class ProofType(val wireName: String, val uuid: String) {
    /**
     * No proof required.
     * */
    None("none", "00000000-0000-0000-8c5a-6d1304a09307"),

    HashCash("hashcash", "c9386f8e-6cdf-4183-82f0-b2a15be35acf");

    companion object {
        /**
         * get the proof type associated with a wire name/UUID, or null
         */
        fun fromValue(value: String): ProofType? {
            // Matches either the wire name or the UUID, ignoring case, so "HASHCASH" gives
            // HashCash. Unknown values give null.
            return values().find {
                it.wireName.equals(value, ignoreCase = true) || it.uuid.equals(value, ignoreCase = true)
            }
        }
    }
}
