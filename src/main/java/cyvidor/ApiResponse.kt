package cyvidor

import org.json.JSONArray
import org.json.JSONObject

/** Who and where the host's user is, as the host told the SDK at activation. */
data class ResponseModel(
    val region: String?,
    val user: String?,
    val device: String?,
    val userAction: String?,
    val dataflow: JSONArray?,
)

typealias ApiResponse = ResponseModel

/** The object's entries as an array of {"key", "value"} objects (null for none). */
fun toJsonArray(json: JSONObject?): JSONArray? =
    json?.let { JsonArrayUtils.fromMap(it.toStringMap()) }

/** Log tag of the user context. */
object SfLogTag {
    fun getTag(): String = "UserContextProvider"
}
