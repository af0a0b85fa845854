/*
 * Holds a user's identity, region, activation flag and region history, and converts it to and from
 * org.json objects. toJson always writes the core fields. It adds the previous region, the
 * ex-regions list and the region status only when isDbOperation is false. fromJson is lenient:
 * missing strings become empty, activated defaults to false, and an unparseable update time
 * becomes the current time. The update time is a date string in JSON but milliseconds in memory.
 */
package cyvidor

import org.json.JSONObject

data class TtpUser(
    val userId: String,
    val deviceId: String,
    val region: String,
    val lastUpdateTime: Long,
    val clientIdentifier: String,
    var exRegions: MutableList<String> = mutableListOf(),
    var regionStatus: LocaleRegion? = null,
    val activated: Boolean,
) {

    /**
     * Appends without checking for duplicates. The last appended region is what toJson reports as
     * the previous region.
     */
    fun addExRegion (region : String) {
        exRegions.add(region)
    }

    /**
     * Creates a json object from the given [TtpUser]
     */
    fun toJson(isDbOperation: Boolean = true) : JSONObject {
        val json = JSONObject()
        userId.let { json.put(KEY_USER_ID, it) }
        deviceId.let { json.put(KEY_DEVICE_ID, it) }
        region.let { json.put(KEY_REGION, it) }
        // Stored as a formatted date string; fromJson reverses it with parseToMillis.
        json.put(KEY_UPDATE_TIME, lastUpdateTime.toDateString())
        json.put(KEY_CLIENT_IDENTIFIER, clientIdentifier)
        json.put(KEY_ACTIVATED, activated)
        // Region history fields are only added outside database operations
        if (isDbOperation) return json
        // The previous region is the newest entry, so exRegions ["US", "GB"] gives previousRegion
        // "GB". An empty list writes no such key.
        if (exRegions.size > 0) {
            json.putOpt(KEY_PREVIOUS_REGION, exRegions.last())
        }
        json.put(KEY_EX_REGIONS, exRegions)
        if (regionStatus != null) {
            json.put(KEY_REGION_STATUS, regionStatus)
        }
        return json
    }

    companion object {
        const val KEY_USER_ID = "userId"
        const val KEY_REGION = "region"
        const val KEY_DEVICE_ID = "deviceId"
        const val KEY_PREVIOUS_REGION = "previousRegion"
        const val KEY_UPDATE_TIME = "lastUpdateTime"
        const val KEY_CLIENT_IDENTIFIER = "clientIdentifier"
        const val KEY_ACTIVATED = "activated"
        const val KEY_EX_REGIONS = "exRegions"
        const val KEY_REGION_STATUS = "regionStatus"

        /**
         * Parse the given json row to the corresponding [TtpUser]
         */
        fun fromJson(row: JSONObject): TtpUser {
            // Unlike the other fields, the update time is required: getString throws a
            // JSONException if the key is missing.
            val updateTimeString = row.getString(KEY_UPDATE_TIME)
            val legacyTime = updateTimeString.parseToMillis()
            return TtpUser(
                userId = row.getStringOrNull(KEY_USER_ID).orEmpty(),
                deviceId = row.getStringOrNull(KEY_DEVICE_ID).orEmpty(),
                region = row.getStringOrNull(KEY_REGION).orEmpty(),
                lastUpdateTime = legacyTime ?: System.currentTimeMillis(),
                clientIdentifier = row.getStringOrNull(KEY_CLIENT_IDENTIFIER).orEmpty(),
                activated = row.getBooleanOrNull(KEY_ACTIVATED) ?: false,
                exRegions = row.getJsonArrayOrNull(KEY_EX_REGIONS)?.toIterable()?.map { it as? String ?: "" }
                    .orEmpty().toMutableList(),
                regionStatus = row.getStringOrNull(KEY_REGION_STATUS)?.let { LocaleRegion.fromValue(it) },
            )
        }
    }
}
