/*
 * Persists config delivered from a CDN into three key-value repos: per-namespace bookkeeping such
 * as versions and vid lists goes to the info repo, numeric keys to the config repo, and raw vid
 * values to the raw repo. save(CDNConfigData) streams each JSON entry, writes every string, object
 * or array value under its vid, then reconciles the namespace's vid list against the one stored
 * before. A raw value can be listed by several namespaces, so vidCount reference-counts vids; it
 * is seeded from the stored lists when the object initialises. eraseVidValue deletes a value only
 * when its last holder releases it and the data provider does not report it cached, and
 * updateNamespaceSet drops whole namespaces through the same release path.
 */
package com.bytedance.ies.abmock.datacenter.storage.cdn

import com.bytedance.article.common.monitor.stack.ExceptionMonitor
import com.bytedance.ies.abmock.datacenter.DataProvider
import com.bytedance.ies.abmock.datacenter.storage.IConfigRepo
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

internal object SaveCDNConfigValue {
    /**
     * Each getter reads INSTANCE on every access instead of caching the repo in a field.
     */
    private val CDNConfigInfoRepo: IConfigRepo get() = com.bytedance.ies.abmock.datacenter.storage.cdn.CDNConfigInfoRepo.INSTANCE
    private val CDNConfigRepo: IConfigRepo get() = com.bytedance.ies.abmock.datacenter.storage.cdn.CDNConfigRepo.INSTANCE
    private val CDNRawConfigRepo: IConfigRepo get() = com.bytedance.ies.abmock.datacenter.storage.cdn.CDNRawConfigRepo.INSTANCE

    /**
     * These are key suffixes that are mostly combined with a namespace prefix, so namespace "ns"
     * gives the list key "ns_CDN_CONFIG_VERSION_ID_LIST___".
     */
    private const val CDN_CONFIG_NAMESPACE_SET = "CDN_CONFIG_NAMESPACE_SET___"
    private const val CDN_CONFIG_VERSION = "CDN_CONFIG_VERSION___"
    private const val CDN_CONFIG_VERSION_ID_LIST = "CDN_CONFIG_VERSION_ID_LIST___"
    private const val CDN_CONFIG_KEY_SET = "CDN_CONFIG_KEY_SET___"

    /**
     * Counts how many stored namespace vid lists contain each vid, so a raw value shared by two
     * namespaces survives until both release it.
     */
    private val vidCount: MutableMap<String, Int> = mutableMapOf()

    init {
        // A vid that appears in three namespace lists starts with a count of 3; null entries are
        // skipped.
        for (nameSpace in CDNConfigInfoRepo.getStringArrayValue(CDN_CONFIG_NAMESPACE_SET).orEmpty()) {
            for (preVid in CDNConfigInfoRepo.getStringArrayValue("${nameSpace}_$CDN_CONFIG_VERSION_ID_LIST").orEmpty()) {
                if (preVid != null) {
                    val count = vidCount[preVid] ?: 0
                    vidCount[preVid] = count + 1
                }
            }
        }
    }

    /**
     * Properties initialise in declaration order, so this field is still unset while the init
     * block above runs and that block must not use it.
     */
    private val gson: Gson = Gson()

    fun updateNamespaceSet(namespaceSet: Set<String>) {
        //remove
        val preNameSpaces =
            CDNConfigInfoRepo.getStringArrayValue(CDN_CONFIG_NAMESPACE_SET)
                ?.filterNotNull()
                ?.toMutableSet()
                ?: mutableSetOf()

        //need clear
        preNameSpaces.forEach {
            // Only namespaces that disappear are cleared; namespaces kept in the new set keep
            // their data untouched.
            if (!namespaceSet.contains(it)) {
                clearNamespace(it)
            }
        }
        CDNConfigInfoRepo.storeStringArrayValue(
            CDN_CONFIG_NAMESPACE_SET,
            namespaceSet.toTypedArray()
        )
    }

    /**
     * Releasing goes through eraseVidValue, so a vid still counted by another namespace or
     * reported as cached keeps its raw value, but this namespace's version and list keys are
     * removed regardless.
     */
    private fun clearNamespace(nameSpace: String) {
        // drop vid value
        CDNConfigInfoRepo.getStringArrayValue("${nameSpace}_$CDN_CONFIG_VERSION_ID_LIST")
            ?.forEach {
                eraseVidValue(it)
            }

        CDNConfigInfoRepo.erase("${nameSpace}_${CDN_CONFIG_VERSION}")
        CDNConfigInfoRepo.erase("${nameSpace}_${CDN_CONFIG_VERSION_ID_LIST}")
    }

    /**
     * Every value must be a numeric string, because toLong throws NumberFormatException otherwise,
     * and keys stored before the failing entry remain written.
     */
    fun saveVids(jsonObject: JsonObject) {
        val preKeys: Array<String?>? =
            CDNConfigRepo.getStringArrayValue(CDN_CONFIG_KEY_SET)
        jsonObject.entrySet().forEach {
            CDNConfigRepo.storeLongValue(it.key, it.value.asString.toLong())
        }

        val newKeys = jsonObject.keySet()
        val newKeysArr = newKeys.toTypedArray()

        // Keys from the previous key set that are absent from this object are erased, so the repo
        // mirrors exactly the latest set.
        preKeys?.forEach {
            if (!newKeysArr.contains(it)) {
                CDNConfigRepo.erase(it)
            }
        }
        CDNConfigRepo.storeStringArrayValue(
            CDN_CONFIG_KEY_SET,
            newKeysArr
        )
    }

    /**
     * Erases only the caller-supplied old keys that are missing now, and stores the union of the
     * new keys and the previously stored key set. Example: stored {x,y}, new {y,z}, oldKeySet {x}
     * erases x and stores {y,z,x}.
     */
    fun saveVidsWithKeySet(jsonObject: JsonObject, oldKeySet: Set<String>) {
        val preKeys2: Array<String?>? =
            CDNConfigRepo.getStringArrayValue(CDN_CONFIG_KEY_SET)
        jsonObject.entrySet().forEach {
            CDNConfigRepo.storeLongValue(it.key, it.value.asString.toLong())
        }

        val newKeys = jsonObject.keySet()

        oldKeySet.forEach {
            if (!newKeys.contains(it)) {
                CDNConfigRepo.erase(it)
            }
        }

        // When no key set was stored yet, the key set is not written at all.
        preKeys2?.let {
            CDNConfigRepo.storeStringArrayValue(
                CDN_CONFIG_KEY_SET,
                newKeys.union(it.toSet()).toTypedArray()
            )
        }
    }

    @Throws(IOException::class)
    fun save(cdnConfigData: CDNConfigData) {
        // A null configDataArray leaves every stored list and count unchanged.
        val arrayData = cdnConfigData.configDataArray ?: return
        val preVidSet: MutableSet<String?> =
            CDNConfigInfoRepo.getStringArrayValue(
                "${cdnConfigData.nameSpace}_$CDN_CONFIG_VERSION_ID_LIST"
            )
                ?.toMutableSet() ?: mutableSetOf()

        val newVidSet = mutableSetOf<String>()
        arrayData.forEach {
            // use closes each entry's stream even when parsing throws, but a throw aborts the
            // whole save before the namespace list is reconciled.
            it.configData.use { input ->
                save(
                    input,
                    cdnConfigData.nameSpace,
                    it.key,
                    newVidSet,
                    preVidSet
                )
            }
        }

        //erase cache data
        val needEraseVidSet = preVidSet.filter { !newVidSet.contains(it) }
        // A vid listed before but not in this round is released. If it is cached it is
        // kept in the new list so a later save tries again. Example: previous {a,b} and new {b,c};
        // if a is cached, the stored list is {b,c,a}.
        needEraseVidSet.forEach { vid ->
            val needCache = !eraseVidValue(vid)
            if (needCache && vid != null) {
                newVidSet.add(vid)
            }
        }

        // Only vids new to this namespace are counted; vids kept from the previous list, including
        // cached ones retained above, were already counted.
        newVidSet.filter { !preVidSet.contains(it) }.forEach { vid ->
            vidCount[vid] = (vidCount[vid] ?: 0) + 1
        }
        CDNConfigInfoRepo.storeStringArrayValue(
            "${cdnConfigData.nameSpace}_$CDN_CONFIG_VERSION_ID_LIST",
            newVidSet.toTypedArray()
        )
    }

    /**
     * Reads one entry's JSON object in a single streaming pass, collecting the vids it lists into
     * vidSet and writing its data values to the raw repo, then records the version and vid list
     * under the namespace and subKey pair.
     */
    @Throws(IOException::class)
    private fun save(
        inputStream: InputStream,
        nameSpace: String,
        subKey: String,
        vidSet: MutableSet<String>,
        preVidSet: Set<String?>
    ): Boolean {
        val jsonReader: JsonReader = JsonReader(InputStreamReader(inputStream, "UTF-8"))
        var version: String? = null
        var vidList: List<String>? = null
        val removedVids = mutableSetOf<String>()

        jsonReader.use { reader ->
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "version" -> version = reader.nextString()
                    "vid_list" -> {
                        vidList = mutableListOf<String>().apply {
                            reader.beginArray()
                            while (reader.hasNext()) {
                                add(reader.nextString())
                            }
                            reader.endArray()
                        }
                        vidSet.addAll(vidList ?: emptyList())
                        removedVids.addAll(
                            vidList?.filter {
                                !preVidSet.contains(it)
                            } ?: emptyList()
                        )
                    }
                    "data" -> {
                        val currentVersion = version
                        val currentVidList = vidList
                        // The data object is expected after both version and vid_list; if it comes
                        // earlier the disorder is reported but its values are still written.
                        if (currentVersion != null && currentVidList != null) {
                            if (!needSave(currentVersion, currentVidList)) {
                                break
                            }
                        } else {
                            ExceptionMonitor.ensureNotReachHere("CDN file disorder.")
                        }
                        //update version clear cache
                        CDNConfigInfoRepo.storeStringValue(CDN_CONFIG_VERSION, "")

                        reader.beginObject()
                        while (reader.hasNext()) {
                            val vid = reader.nextName()
                            val save = needSaveVid()

                            if (save) {
                                // Strings are stored as they are, objects and arrays are parsed
                                // into a tree and stored as compact JSON text, and numbers,
                                // booleans and nulls are skipped.
                                when (reader.peek()) {
                                    JsonToken.STRING -> {
                                        saveVidValues(vid, reader.nextString())
                                    }
                                    JsonToken.BEGIN_OBJECT,
                                    JsonToken.BEGIN_ARRAY -> {
                                        val value =
                                            gson.fromJson<JsonElement>(
                                                reader,
                                                JsonElement::class.java
                                            )
                                        saveVidValues(
                                            vid,
                                            readValueAsString(value)
                                        )
                                    }
                                    else -> {
                                        reader.skipValue()
                                    }
                                }
                            } else {
                                reader.skipValue()
                            }
                        }
                        reader.endObject()
                    }
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
        }

        // Version and vid list are stored per subKey, separate from the namespace-wide list that
        // the public save maintains.
        version?.let {
            //update version
            CDNConfigInfoRepo.storeStringValue("${nameSpace}_${subKey}_$CDN_CONFIG_VERSION", it)
        }
        vidList?.let {
            CDNConfigInfoRepo.storeStringArrayValue(
                "${nameSpace}_${subKey}_$CDN_CONFIG_VERSION_ID_LIST",
                it.toTypedArray()
            )
        }

        // The result is always true and the caller ignores it.
        return true
    }

    /**
     * A string that parses as a JSON object is returned unchanged; any other string is
     * JSON-encoded, so it gains surrounding quotes. A JsonElement becomes its compact JSON text,
     * and null becomes an empty string.
     */
    private fun readValueAsString(value: Any?): String {
        return when {
            value == null -> ""
            value is String -> {
                try {
                    gson.fromJson(value, JsonObject::class.java)
                    value
                } catch (e: JsonSyntaxException) {
                    gson.toJson(value)
                }
            }
            value is JsonElement -> value.toString()
            else -> gson.toJson(value)
        }
    }

    private fun saveVidValues(vid: String, value: String) {
        if (!needSaveVid()) return
        CDNRawConfigRepo.storeStringValue(vid, value)
    }

    /**
     * Returns true when the caller can forget the vid: either another holder still counts it, or
     * its value was erased. Returns false for null or for a value that is cached, in which case
     * the count is left unchanged.
     */
    private fun eraseVidValue(vid: String?): Boolean {
        if (vid == null) return false
        val preVidCount = vidCount[vid] ?: 0
        // Example: a count of 2 drops to 1 and the raw value stays; a count of 1 or none erases
        // the value unless it is cached.
        return if (preVidCount > 1) {
            vidCount[vid] = (vidCount[vid] ?: 0) - 1
            //不需要销毁
            true
        } else {
            if (DataProvider.getInstance().isVidCached(vid)) {
                false
            } else {
                CDNRawConfigRepo.erase(vid)
                vidCount.remove(vid)
                true
            }
        }

    }

    /**
     * Reads the vid list under the key that has no namespace prefix.
     */
    private fun getVidList(): Array<String?>? {
        return CDNConfigInfoRepo.getStringArrayValue(CDN_CONFIG_VERSION_ID_LIST)
    }

    private fun needSave(version: String, vidList: List<String>): Boolean {
        return true
    }

    private fun needSaveVid(): Boolean {
        return true
    }


}
