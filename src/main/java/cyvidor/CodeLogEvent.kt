/*
 * Represents a code-log event whose content is a Metadata record serialized to JSON.
 * Factory.create rebuilds an event from a stored DBEvent by passing its metadata text to
 * Metadata.parse. That parser reads the long keys that Metadata.toJson writes, so stored text is
 * expected in toJson form. The id and name accessors both return that same JSON text. The UUID and
 * timestamp default to a fresh random value and the current time.
 */
package cyvidor

import java.util.Date
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject
import ttp.orbu.sdk.repository.model.DBEvent

class CodeLogEvent(
  private val id: UUID = UUID.randomUUID(),
  private val timestamp: Date = Date(),
  private val metadata: Metadata
) : TtpEvent<CodeLogEvent.Metadata> {

  /**
   * Returns the payload's JSON rather than the UUID, which getUuid returns.
   */
  override fun getId(): String = getPayload().toJson()
  override fun getSchema(): String = CODE_LOG_TYPE
  override fun getMetadata(): String = "android"
  override fun getName(): String = getPayload().toJsonString()
  override fun getPayload(): Metadata = metadata
  override fun getUuid(): UUID = id
  override fun getTimestamp(): Date = timestamp
  override fun getContext(): SamplingPolicy = SamplingPolicy.Always

  data class Metadata(
    val bucketId: String,
    val actualBucketId: String,
    val frequencyId: Int,
    val reasonCode: Int,
    val requestType: String,
    val genericPayloadItems: Map<String, String>,
    val specificPayloadItems: Map<String, String>
  ) : Payload {

    override fun toJsonString(): String {
      return this.toJson()
    }

    /**
     * Writes the five scalar fields under long keys and adds each map as a nested object only when
     * it is non-empty. With both maps empty the result holds just five keys, e.g.
     * {"bucketId":"b","actualBucketId":"b","reasonCode":2,"frequencyId":1,"requestType":"t"}.
     * Parse turns an absent map back into an empty one.
     */
    override fun toJson(): String {
      val jsonMsg = JSONObject()

      jsonMsg.put(KEY_BUCKET_ID, this.bucketId)
      jsonMsg.put(KEY_ACTUAL_BUCKET_ID, this.actualBucketId)
      jsonMsg.put(KEY_REASON_CODE, this.reasonCode)
      jsonMsg.put(KEY_FREQUENCY_ID, this.frequencyId)
      jsonMsg.put(KEY_REQUEST_TYPE, this.requestType)

      if (this.genericPayloadItems.isNotEmpty()) {
        val jsonPayload = JSONObject()
        this.genericPayloadItems.forEach { (field, value) ->
          jsonPayload.put(field, value)
        }
        jsonMsg.put(KEY_GENERIC_PAYLOAD_ITEMS, jsonPayload)
      }

      if (this.specificPayloadItems.isNotEmpty()) {
        val jsonPayload = JSONObject()
        this.specificPayloadItems.forEach { (field, value) ->
          jsonPayload.put(field, value)
        }
        jsonMsg.put(KEY_SPECIFIC_PAYLOAD_ITEMS, jsonPayload)
      }

      return jsonMsg.toString()
    }

    /**
     * Builds a compact object with only bucketId under o1 and reasonCode under o2, plus both maps
     * under o3 and o4 even when they are empty. Parse does not read these short keys.
     */
    @Throws(JSONException::class)
    fun toJsonObject(): JSONObject {
      val jsonMsg = JSONObject()
      jsonMsg.put(KEY_O1, this.bucketId)
      jsonMsg.put(KEY_O2, this.reasonCode)

      val jsonGenericPayload = JSONObject()
      this.genericPayloadItems.forEach { (field, value) ->
        jsonGenericPayload.put(field, value)
      }
      jsonMsg.put(KEY_O3, jsonGenericPayload)

      val jsonSpecificPayload = JSONObject()
      this.specificPayloadItems.forEach { (field, value) ->
        jsonSpecificPayload.put(field, value)
      }
      jsonMsg.put(KEY_O4, jsonSpecificPayload)

      return jsonMsg
    }

    companion object JsonParser2 : Payload.PayloadParser<Metadata> {
      const val KEY_BUCKET_ID = "bucketId"
      const val KEY_ACTUAL_BUCKET_ID = "actualBucketId"
      const val KEY_FREQUENCY_ID = "frequencyId"
      const val KEY_REASON_CODE = "reasonCode"
      const val KEY_GENERIC_PAYLOAD_ITEMS = "genericPayloadItems"
      const val KEY_SPECIFIC_PAYLOAD_ITEMS = "specificPayloadItems"
      const val KEY_REQUEST_TYPE = "requestType"

      // Short keys used by toJsonObject()
      const val KEY_O1 = "o1"
      const val KEY_O2 = "o2"
      const val KEY_O3 = "o3"
      const val KEY_O4 = "o4"

      /**
       * Throws JSONException when the source is not a JSON object or lacks any of the five scalar
       * keys read at the end.
       */
      override fun parse(source: String): Metadata {
        val jsonMsg = JSONObject(source)
        val genericPayloadJSON = getJsonObjectOrNull(jsonMsg, KEY_GENERIC_PAYLOAD_ITEMS)

        val genericPayloadItems = if (genericPayloadJSON != null) {
          val values = mutableMapOf<String, String>()
          // Keeps only keys equal to a ClientField code's text, so any other key that toJson wrote
          // is dropped when parsed back. A nested object whose keys all miss gives an empty map.
          ClientField.values().forEach { field ->
            getStringOrNull(genericPayloadJSON, field.code.toString())?.let { value ->
              values[field.code.toString()] = value
            }
          }

          values
        } else {
          emptyMap()
        }

        val specificPayloadJSON = getJsonObjectOrNull(jsonMsg, KEY_SPECIFIC_PAYLOAD_ITEMS)
        val specificPayloadItems = if (specificPayloadJSON != null) {
          val values = mutableMapOf<String, String>()
          // Applies the same filtering as above, against SpecificField codes instead.
          SpecificField.values().forEach { field ->
            getStringOrNull(specificPayloadJSON, field.code.toString())?.let { value ->
              values[field.code.toString()] = value
            }
          }

          values
        } else {
          emptyMap()
        }

        return Metadata(
          bucketId = jsonMsg.getString(KEY_BUCKET_ID),
          actualBucketId = jsonMsg.getString(KEY_ACTUAL_BUCKET_ID),
          frequencyId = jsonMsg.getInt(KEY_FREQUENCY_ID),
          reasonCode = jsonMsg.getInt(KEY_REASON_CODE),
          requestType = jsonMsg.getString(KEY_REQUEST_TYPE),
          genericPayloadItems = genericPayloadItems,
          specificPayloadItems = specificPayloadItems
        )
      }
    }
  }

  companion object Factory : EventFactory<CodeLogEvent> {
    const val CODE_LOG_TYPE = "orbuCodeLog"

    /**
     * Keeps the stored id and timestamp instead of the constructor defaults. A malformed metadata
     * string makes parse throw, so create throws too.
     */
    override fun create(event: DBEvent): CodeLogEvent {
      return CodeLogEvent(
        id = event.id,
        timestamp = event.timestamp,
        metadata = Metadata.parse(event.metadata)
      )
    }
  }
}
