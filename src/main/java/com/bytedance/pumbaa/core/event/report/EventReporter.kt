/*
 * Turns scene-keyed event fields into JSON reports and sends them, along with exceptions, to
 * monitor services on a worker executor. report gets the scene from the trigger field and finds an
 * event monitor, either one set here or one looked up from ServiceManager and then kept. On the
 * executor it sorts each field defined for that scene into category, metric or extra objects
 * through getReportJSONValue, then notifies the registered callbacks. getDisplayValue builds a
 * typed Gson tree from the same kinds of values. PumbaaEventConfig decides whether exceptions are
 * reported and whether they are rethrown.
 */
package com.bytedance.pumbaa.core.event.report

import com.bytedance.pumbaa.common.business.worker.PumbaaWorkerThread
import com.bytedance.pumbaa.common.interfaces.IEventMonitor
import com.bytedance.pumbaa.common.interfaces.IExceptionMonitor
import com.bytedance.pumbaa.core.event.ContextValue
import com.bytedance.pumbaa.core.event.config.PumbaaEventConfig
import com.bytedance.pumbaa.core.event.config.PumbaaFieldDefines
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet

object EventReporter {
    /**
     * Volatile because report reads it on the caller's thread and again on the executor thread.
     */
    @Volatile
    private var eventMonitor: IEventMonitor? = null

    @JvmStatic
    fun setEventMonitor(monitor: IEventMonitor?) {
        this.eventMonitor = monitor
    }

    //上报字段取值
    @JvmStatic
    fun getReportJSONValue(parameterValue: Any?): Any {
        // Flattens a value for reporting: null becomes "pns-null", a Boolean becomes "1" or "0", a
        // collection becomes a JSONArray converted item by item, and anything else becomes its
        // toString. For example, listOf(true, null, 5) gives ["1", "pns-null", "5"].
        when (parameterValue) {
            is ContextValue -> return getReportJSONValue(parameterValue.get())
            is Collection<*> -> { // JSONArray
                val result = JSONArray()
                for (i in parameterValue) {
                    result.put(getReportJSONValue(i))
                }
                return result
            }

            is Function0<*> -> {
                // A lambda's result is returned as-is without further conversion, so a lambda
                // returning true yields the Boolean itself, not "1". A throwing or null-returning
                // lambda yields "pns-null".
                return try {
                    (parameterValue() ?: ReportConstants.VALUE_PNS_NULL)
                } catch (e: Throwable) {
                    ReportConstants.VALUE_PNS_NULL
                }
            }

            null -> return ReportConstants.VALUE_PNS_NULL
        }
        return if (parameterValue is Boolean) {
            if (parameterValue == true) {
                ReportConstants.VALUE_PNS_TRUE
            } else {
                ReportConstants.VALUE_PNS_FALSE
            }
        } else {
            parameterValue.toString()
        }
    }

    //可展示字段提取
    @JvmStatic
    fun getDisplayValue(parameterValue: Any?): JsonElement {
        // Unlike getReportJSONValue, this keeps strings, booleans and numbers typed and recurses
        // into org.json arrays and objects, lambda results and ContextValue. Null or a failing
        // lambda becomes JsonNull, and any other object becomes its toString.
        when (parameterValue) {
            null -> return JsonNull.INSTANCE
            is ContextValue -> return getDisplayValue(parameterValue.get())
            is Collection<*> -> { // JsonArray
                val result = JsonArray()
                for (i in parameterValue) {
                    result.add(getDisplayValue(i))
                }
                return result
            }

            is JSONArray -> {
                val result = JsonArray()
                for (i in 0 until parameterValue.length()) {
                    result.add(getDisplayValue(parameterValue.get(i)))
                }
                return result
            }

            is JSONObject -> {
                val result = JsonObject()
                for (key in parameterValue.keys()) {
                    result.add(key, getDisplayValue(parameterValue[key]))
                }
                return result
            }

            is String -> return JsonPrimitive(parameterValue)
            is Boolean -> return JsonPrimitive(parameterValue)
            is Number -> return JsonPrimitive(parameterValue)
            is Function0<*> -> {
                return try {
                    getDisplayValue(parameterValue())
                } catch (e: Throwable) {
                    JsonNull.INSTANCE
                }
            }
        }
        return JsonPrimitive(parameterValue.toString())
    }

    /**
     * A copy-on-write set lets the executor iterate the callbacks while other threads add or
     * remove them, and the same lambda instance is stored only once.
     */
    private val callback = CopyOnWriteArraySet<(String, JSONObject, JSONObject, JSONObject) -> Unit>()

    fun addEventReportCallback(callback: (String, JSONObject, JSONObject, JSONObject) -> Unit) {
        this.callback.add(callback)
    }

    fun removeEventReportCallback(callback: (String, JSONObject, JSONObject, JSONObject) -> Unit) {
        this.callback.remove(callback)
    }

    fun report(fields: Map<String, ContextValue>) {
        // Precondition: fields must contain trigger_biz holding a String, otherwise this throws on
        // the caller's thread before anything is queued.
        val scene = fields[ReportConstants.FIELD_TRIGGER_BIZ]!!.get() as String

        if (fields.containsKey("stack")) {
            fields["stack"]?.get()
        }

        // Looks the monitor up once and caches it. If none is found, the event is dropped
        // silently.
        if (eventMonitor == null) {
            eventMonitor = ServiceManager.get().getService(IEventMonitor::class.java)
        }

        if (eventMonitor == null) {
            return
        }

        PumbaaWorkerThread.getExecutor().execute {
            val monitor = eventMonitor!!

            val category = JSONObject()
            val metric = JSONObject()
            val data = JSONObject()
            val extra = JSONObject()
            // Extra fields reach the monitor nested under data.extra, while the callbacks receive
            // the extra object directly.
            data.put("extra", extra)

            for ((field, value) in fields.entries) {
                // Fields with no definition for this scene are skipped.
                val fieldDefine = PumbaaFieldDefines.query(scene, field) ?: continue
                val parameterValue = getReportJSONValue(value)

                // Routes by the field's JSON pointer, so a field defined at "/data/metric" goes to
                // metric. Any unrecognised pointer falls back to category.
                val targetObj = when (fieldDefine.logicJsonPtr) {
                    "/data/category" -> category
                    "/data/metric" -> metric
                    "/data/extra" -> extra
                    else -> category
                }

                targetObj.put(field, parameterValue)
            }

            monitor.monitorEvent("pumbaa_standard_event", category, metric, data)

            // Callbacks run on the executor thread after the monitor call, with the same event
            // name.
            for (callback in this.callback) {
                callback.invoke("pumbaa_standard_event", category, metric, extra)
            }
        }
    }

    //上报异常
    fun reportException(throwable: Throwable, message: String, data: MutableMap<String, String>) {
        // The report is queued before the optional rethrow below, so it is still sent even when
        // the throw happens. The sdk_version entry is added to the caller's map on the worker
        // thread.
        if (PumbaaEventConfig.get().reportException) {
            PumbaaWorkerThread.getExecutor().execute {
                val monitor = ServiceManager.get().getService(IExceptionMonitor::class.java)
                if (monitor != null) {
                    data["sdk_version"] = "5.10.0-rc.4-capcut"
                    monitor.monitorThrowable(throwable, message, data)
                }
            }
        }
        if (PumbaaEventConfig.get().throwException) {
            // Runs synchronously on the caller's thread and wraps the original throwable as the
            // cause. From the uncaught-exception handler, this means a new throw inside the
            // handler.
            throw Throwable(
                message,
                throwable
            )
        }
    }

    //应该不经过这里的地方到了这里
    fun ensureNotHere(message: String) {
        // Creates a throwable whose message is also the report message, so it is subject to the
        // same config checks and possible rethrow.
        reportException(Throwable(message), message, mutableMapOf())
    }

    //上报统计数据
    fun reportStatistics(throwable: Throwable, message: String, data: MutableMap<String, String>) {
        // Unlike reportException, this runs synchronously, ignores PumbaaEventConfig and adds no
        // sdk_version.
        val monitor = ServiceManager.get().getService(IExceptionMonitor::class.java)
        if (monitor != null) {
            monitor.monitorThrowable(throwable, message, data)
        }
    }
}
