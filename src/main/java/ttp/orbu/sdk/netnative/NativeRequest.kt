/*
 * Describes one outgoing network request and turns it into JSON text or an Android Parcel. Both
 * JSON methods build one object shape: a metadata object holding the data-flow id, then url,
 * method, headers and a Base64 body. The Parcel methods write and read the fields in one fixed
 * order that both sides must share.
 */
package ttp.orbu.sdk.netnative

import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject

data class NativeRequest(
    val dataFlowId: Int = 0,
    val url: String = "",
    val method: String? = null,
    val body: ByteArray? = null,
    val headers: HashMap<String, String> = HashMap(),
    val timestamp: String? = "",
) : Parcelable {

    /**
     * Builds the object for this request alone, and unlike toJsonArray it writes no timestamp.
     */
    fun toJson(): String {
        val json = JSONObject().apply {
            put(
                "metadata",
                JSONObject().apply {
                    put("x-tt-dataflow-id", dataFlowId)
                },
            )
            put("url", url)
            // putOpt leaves the key out when method is null, so no JSON null appears.
            putOpt("method", method)
            put(
                "headers",
                JSONObject().apply {
                    headers.forEach { (key, value) ->
                        put(key, value)
                    }
                },
            )
            // Base64.DEFAULT output includes line breaks. A null body leaves the key out.
            body?.let { put("body", String(Base64.encode(it, Base64.DEFAULT))) }
        }
        return json.toString()
    }

    /**
     * Uses only reqList, not this instance's fields. Each element is the object's text, so the
     * array holds JSON strings; an empty list gives "[]".
     */
    fun toJsonArray(reqList: ArrayList<NativeRequest>): String {
        val jsonArray = JSONArray()
        reqList.forEachIndexed { _, request ->
            jsonArray.put(
                JSONObject().apply {
                    put(
                        "metadata",
                        JSONObject().apply {
                            put("x-tt-dataflow-id", request.dataFlowId)
                        },
                    )
                    put("url", request.url)
                    putOpt("method", request.method)
                    put(
                        "headers",
                        JSONObject().apply {
                            request.headers.forEach { (key, value) ->
                                put(key, value)
                            }
                        },
                    )
                    request.body?.let { put("body", String(Base64.encode(it, Base64.DEFAULT))) }
                    // The default empty timestamp is still written as ""; only null leaves it out.
                    request.timestamp?.let { put("timestamp", request.timestamp) }
                }.toString(),
            )
        }
        return jsonArray.toString()
    }

    /**
     * createFromParcel reads in exactly this order, so a new field must be added to both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(dataFlowId)
        parcel.writeString(url)
        parcel.writeString(method)
        parcel.writeByteArray(body)
        parcel.writeInt(headers.size)
        headers.forEach { (key, value) ->
            parcel.writeString(key)
            parcel.writeString(value)
        }
        parcel.writeString(timestamp)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The name CREATOR is what lets the Parcelable mechanism find this creator.
     */
    companion object CREATOR : Parcelable.Creator<NativeRequest> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): NativeRequest = NativeRequest(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString(),
            parcel.createByteArray(),
            // Header entries are taken as read; null keys or values are not rejected
            parcel.readInt().let { size ->
                HashMap<String?, String?>(size).apply {
                    // Uses the count written before the pairs, so a count of 2 reads four strings.
                    repeat(size) {
                        put(
                            parcel.readString(),
                            parcel.readString(),
                        )
                    }
                }
            } as HashMap<String, String>,
            parcel.readString(),
        )

        override fun newArray(size: Int): Array<NativeRequest?> = arrayOfNulls(size)
    }
}
