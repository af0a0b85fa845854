/*
 * Aggregates sampled API-call events by a hash of their status map, counting repeats and
 * collecting distinct call stacks, then persists them and merges them again for upload. count()
 * builds the status map on the caller's thread and posts the aggregation to the worker handler,
 * which folds equal maps into one entry of eventHolder. flush() writes the held events to a file
 * stamped with millis and pid and clears the holder. reportInNeed() reads files stamped before the
 * current time grid, merges events with equal hashes across files, deletes each file it reads and
 * uploads each merged event. The custom Gson turns status values back into strings or JSONArrays
 * of strings.
 */
package com.bytedance.pumbaa.inventory

import android.os.Process
import android.util.Log
import com.bytedance.pumbaa.common.business.worker.PumbaaWorkerThread
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.File
import java.lang.reflect.Type
import java.util.regex.Pattern
import org.json.JSONArray

/**
 * statusHash of -1 marks the hash as not yet computed, so statusHash() computes it on first use,
 * including for deserialized events.
 */
data class AggregatedEvent(
        @SerializedName(FIELD_COUNT)
        private var count: Int = 1,
        @SerializedName("status_map")
        private val statusMap: Map<String, Any> = emptyMap(),
        @SerializedName(FIELD_CALL_STACKS)
        private val callStacks: MutableSet<String> = LinkedHashSet(),

        // 缓存status的hash值,这里不需要序列化与反序列化
        @Expose(deserialize = false, serialize = false)
        private var statusHash: Int = -1
) {
    companion object {
        // 对应 SDK 中的 period
        const val FIELD_TIME_PERIOD = "period"
        // 对应距离1970年的时间, 秒为单位
        const val FIELD_TIME_GRID = "time_grid"
        const val FIELD_COOKIE_PARAM = "cookie_params"
        const val FIELD_TIME_ACTION = "action"
        const val FIELD_METHOD_ID = "method_id"
        const val FIELD_NXET_INFO = "nxet_info"
        const val FIELD_COUNT = "count"
        const val FIELD_API_SAMPLE = "api_sample"
        const val FIELD_CALL_STACKS = "call_stacks"
        const val FIELD_CALL_SITE = "call_site"
        const val FIELD_IS_CROSS_STACK = "is_cross_stack"

        /**
         * Keyed by the status-map hash, so calls with equal maps share one entry whose count
         * grows.
         */
        private val eventHolder = mutableMapOf<Int, AggregatedEvent>()
        private val myGson: Gson = GsonBuilder()
                .registerTypeAdapter(
                        AggregatedEvent::class.java,
                        object : JsonDeserializer<AggregatedEvent> {
                            override fun deserialize(
                                    json: JsonElement,
                                    typeOfT: Type,
                                    context: JsonDeserializationContext
                            ): AggregatedEvent {
                                // The status map is rebuilt in JSON key order, which matches the
                                // insertion order it was written in, so statusHash() over the
                                // loaded map follows the same entry order as when the event was
                                // counted.
                                val eventItem = json.asJsonObject

                                val statusMapJson = eventItem.get("status_map").asJsonObject
                                val statusMap = mutableMapOf<String, Any>()
                                statusMapJson.entrySet().forEach {
                                    if (it.value.isJsonArray) {
                                        val array = JSONArray()
                                        for (item in it.value.asJsonArray) {
                                            array.put(item.asString)
                                        }
                                        statusMap[it.key] = array
                                    } else {
                                        statusMap[it.key] = it.value.asString
                                    }
                                }

                                // A missing count or call_stacks field throws here, which aborts
                                // parsing of the whole file in reportInNeed.
                                val count = eventItem.getAsJsonPrimitive(FIELD_COUNT).asInt

                                val callStacks = mutableSetOf<String>()
                                val callStackJson =
                                        eventItem.getAsJsonArray(FIELD_CALL_STACKS).asJsonArray
                                callStackJson.forEach {
                                    callStacks.add(it.asString)
                                }

                                return AggregatedEvent(count, statusMap, callStacks)
                            }
                        })
                .registerTypeAdapter(JSONArray::class.java, object : JsonSerializer<JSONArray> {
                    // Writes status-map JSONArrays as plain JSON string arrays, the shape the
                    // deserializer above reads back.
                    override fun serialize(
                            src: JSONArray,
                            typeOfSrc: Type,
                            context: JsonSerializationContext
                    ): JsonElement {
                        val jsonArray = JsonArray()
                        val count = src.length()
                        for (i in 0 until count) {
                            jsonArray.add(src.getString(i))
                        }
                        return jsonArray
                    }
                })
                .create()

        /**
         * Fields from needReportFields come from callingExtra when present, otherwise from the
         * current service status. The fixed keys written afterwards replace any same-named field.
         * The time grid is taken now, so equal calls in different grids hash differently and stay
         * separate.
         */
        private fun getStatusMap(event: ApiCallingEvent, needReportFirstAccess: Boolean = false): Map<String, Any> {
            val statusMap = mutableMapOf<String, Any>()
            ReportManager.needReportFields.forEach {
                if (event.callingExtra.containsKey(it)) {
                    statusMap[it] = event.callingExtra[it].toString()
                } else {
                    statusMap[it] = ApiCallingServiceImpl.getStatusValue(it)
                }
            }

            (event.callingExtra[AggregatedEvent.FIELD_API_SAMPLE])?.let { statusMap[AggregatedEvent.FIELD_API_SAMPLE] = it as Double }
            statusMap["function_sig_name"] = event.functionSigName()
            statusMap["is_before_init"] = if(needReportFirstAccess) "1" else "0"
            statusMap[FIELD_TIME_GRID] = ReportManager.currentTimeGrid().toString()
            statusMap[FIELD_TIME_PERIOD] = ReportManager.period.toString()
            statusMap[FIELD_TIME_ACTION] = event.action
            statusMap[FIELD_CALL_SITE] = event.callSite
            statusMap[FIELD_IS_CROSS_STACK] = if(event.isCrossStack) "1" else "0"
            if(event.callingExtra.containsKey("cookieparams")){
                // The cookie params are stored as one JSON string, so equal params give equal hash
                // input.
                statusMap[FIELD_COOKIE_PARAM] = Gson().toJson(event.callingExtra["cookieparams"])
            }
            else{ statusMap[FIELD_COOKIE_PARAM] = ""}
            statusMap[FIELD_NXET_INFO] = ApiCallingServiceImpl.getStatusValue(FIELD_NXET_INFO)
            if (event.callingExtra.containsKey(FIELD_METHOD_ID)){
                statusMap[FIELD_METHOD_ID] = event.callingExtra.getValue(FIELD_METHOD_ID)
            }else{
                statusMap[FIELD_METHOD_ID] = ""
            }
            return statusMap
        }

        /**
         * Concatenates key and value of each entry in iteration order, so two maps with the same
         * entries in a different order can hash differently.
         */
        private fun statusHash(statusMap: Map<String, Any>): Int {
            val sb = StringBuilder()
            statusMap.entries.forEach {
                sb.append(it.key)
                sb.append(it.value)
            }
            return sb.toString().hashCode()
        }

        /**
         * Example: two calls with identical status maps give one entry with count 2. Its call
         * stacks are the non-empty stacks of both calls, and a repeated stack is kept once.
         */
        fun count(event: ApiCallingEvent, isBeforeInit: Boolean = false) {
            val statusMap = getStatusMap(event, isBeforeInit)
            // 在worker线程上做聚合。
            PumbaaWorkerThread.getHandler().post {
                val statusHash = statusHash(statusMap)
                // The null check also guards against a stored null, in which case a new event
                // replaces it below.
                if (eventHolder.containsKey(statusHash)) {
                    val aggr = eventHolder[statusHash]
                    if (aggr != null) {
                        aggr.increaseCount()
                        if (!event.stack.isNullOrEmpty()) aggr.addCallStack(event.stack)
                        return@post
                    }
                }
                val aggr = if (!event.stack.isNullOrEmpty()) {
                    AggregatedEvent(1, statusMap, mutableSetOf(event.stack))
                } else AggregatedEvent(1, statusMap, LinkedHashSet())
                eventHolder[statusHash] = aggr
            }
        }

        /**
         * The name "<millis>-<pid>" is what reportInNeed parses, and the pid keeps processes apart
         * within one millisecond. A flush in the same millisecond as an earlier one of this process
         * takes the next free stamp instead of overwriting its file. eventHolder is cleared only
         * after the write succeeds, so a failed flush keeps its events for the next one.
         */
        fun flush(baseDir: File) {
            try {
                var stamp = System.currentTimeMillis()
                while (File(baseDir, "$stamp-${Process.myPid()}").exists()) stamp++
                val file = File(baseDir, "$stamp-${Process.myPid()}")
                // With an empty holder this still writes a file holding an empty array.
                val json = myGson.toJson(eventHolder.values)
                file.writeText(json)
                eventHolder.clear()
                if (ApiCallingServiceImpl.isDebug()) {
                    Log.d("ApiCallingService", "flush to $file")
                }
            } catch (t: Throwable) {
                Log.e("ApiCallingService", "flush failed. ${t.stackTraceToString()}")
            }
        }

        /**
         * currentTimeGrid() is in seconds, so it is scaled to millis to compare with file stamps.
         * Example: a grid start of 1_700_000_000 gives 1_700_000_000_000. A file named
         * "1699999999500-42" is read, while "1700000000100-42" is left for a later call.
         */
        fun reportInNeed(baseDir: File) {
            // 获取当前时间段的起始时间,在这个时间之前的本地数据可以上传
            val currentTimeGridStart = ReportManager.currentTimeGrid() * 1000
            // 在这个map中做二次聚合。
            val eventMap = mutableMapOf<Int, AggregatedEvent>()
            val pattern = Pattern.compile("(\\d+)-(\\d+)")
            baseDir.listFiles()?.forEach { f ->
                val matcher = pattern.matcher(f.name)
                // find() accepts the pattern anywhere in the name, and group 1 is the millisecond
                // stamp written by flush().
                if (matcher.find()) {
                    try {
                        // A stamp too long for a Long throws here and is logged by the outer
                        // catch, and that file is left in place.
                        val timestamp = matcher.group(1)!!.toLong()
                        if (timestamp < currentTimeGridStart) {
                            try {
                                val jsonStr = f.readText()
                                val events = myGson.fromJson(jsonStr, Array<AggregatedEvent>::class.java)
                                events.forEach {
                                    try {
                                        // The first event seen for a hash keeps its status map,
                                        // and later ones add only their count and call stacks.
                                        if (eventMap.containsKey(it.statusHash())) {
                                            eventMap[it.statusHash()]?.merge(it)
                                        } else {
                                            eventMap[it.statusHash()] = it
                                        }
                                    } catch (t: Throwable) {
                                        //ignore
                                    }
                                }
                            } catch (t: Throwable) {
                                Log.e("ApiCallingService", "json deserialize failed. ${t.stackTraceToString()}")
                            }
                            // The file is deleted whether or not it parsed, so an unreadable file
                            // is dropped rather than retried.
                            f.delete()
                        }
                    } catch (t: Throwable) {
                        Log.e("ApiCallingService", "delete failed. ${t.stackTraceToString()}")
                    }
                }
            }
            // Upload starts only after every eligible file has been read and deleted.
            eventMap.entries.forEach {
                ReportManager.upload(it.value)
            }
        }
    }

    /**
     * The value is cached in the field, so a later change to the map contents would not be
     * reflected.
     */
    fun statusHash(): Int {
        if (statusHash == -1) {
            statusHash = statusHash(statusMap)
        }
        return statusHash
    }

    fun count(): Int = count

    fun statusMap(): Map<String, Any> = statusMap

    fun getCallStacks(): Set<String> = callStacks

    /**
     * Falls back to the current grid when the stored value is missing or is not a number.
     */
    fun getTimeGrid() = statusMap[FIELD_TIME_GRID]?.toString()?.toLongOrNull() ?: ReportManager.currentTimeGrid().toLong()

    fun addCallStack(callString: String) {
        callStacks.add(callString)
    }

    /**
     * Returns this so merges can be chained. Only count and call stacks change, and the status
     * map, and so the hash, stays the same.
     */
    fun merge(event: AggregatedEvent): AggregatedEvent {
        count += event.count
        callStacks.addAll(event.callStacks)
        return this
    }

    fun increaseCount() {
        count++
    }
}
