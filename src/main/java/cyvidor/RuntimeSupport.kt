package cyvidor

import android.content.Context
import android.os.Build
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Settings the host passes in the activation's extra info for older SDK behaviour: when enabled,
 * events go straight to the event scheduler and the config loop waits before its first fetch.
 */
class OlderVersionConfig private constructor() {
    @Volatile
    var enabled: Boolean = false
        private set

    fun applyConfig(extraInfo: JSONObject?) {
        enabled = extraInfo?.optBoolean(VersionCompat.ENABLE_OLDER_VERSION_KEY, false) ?: false
    }

    companion object {
        private val INSTANCE = OlderVersionConfig()

        @JvmStatic
        fun getInstance(): OlderVersionConfig = INSTANCE
    }
}

/** How activation delays its first config fetch; follows the older-version setting. */
class ConfigDelay private constructor() {
    /** Makes the next activation run the essential init again. */
    @Volatile
    var forceReinit: Boolean = false

    val isUseInitialDelay: Boolean
        get() = OlderVersionConfig.getInstance().enabled

    companion object {
        private val INSTANCE = ConfigDelay()

        @JvmStatic
        fun getInstance(): ConfigDelay = INSTANCE
    }
}

/** The delay before deferred services start, from the host's perf score and the server's interval. */
object DelayCalc {
    fun compute(perfScore: Any?, deferIntervalInSeconds: Long?, features: FeatureRepository): Long =
        getAdaptiveDelay(perfScore, deferIntervalInSeconds?.toInt(), features)
}

/** The scope the SDK's background work runs in; cancel() ends it and a later launch starts anew. */
object AppScope {
    @Volatile
    private var scope = newScope()

    private fun newScope() = CoroutineScope(SupervisorJob() + CoroutineDispatchers.getIoDispatcher())

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

    @Synchronized
    fun cancel() {
        scope.cancel()
        scope = newScope()
    }
}

/** Runs small jobs (event building from native callbacks) off the calling thread, in order. */
object BackgroundTasks {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "orbu-background").apply { isDaemon = true }
    }

    fun execute(task: () -> Unit) {
        executor.execute {
            runCatching(task).onFailure { Logger.loge("Background task failed", "BackgroundTasks", it) }
        }
    }
}

/** The clock the SDK reads; tests may replace it. */
open class TimeProvider {
    open fun currentTime(): Long = System.currentTimeMillis()

    companion object {
        @JvmStatic
        var instance: TimeProvider = TimeProvider()

        @JvmStatic
        fun currentTimeMillis(): Long = instance.currentTime()

        @JvmStatic
        fun getCurrentTimeMillis(): Long = instance.currentTime()
    }
}

object JsonConverter {
    /** The top-level entries of a JSON object (nested values stay JSON). */
    fun toMap(json: JSONObject?): Map<String, Any> {
        if (json == null) return emptyMap()
        val out = LinkedHashMap<String, Any>()
        json.keys().forEach { key -> out[key] = json.get(key) }
        return out
    }
}

object JsonArrayUtils {
    /** A map as a JSON array of {"key": .., "value": ..} objects. */
    fun fromMap(map: Map<String, String?>): JSONArray {
        val array = JSONArray()
        map.forEach { (k, v) -> array.put(JSONObject().put("key", k).put("value", v ?: "")) }
        return array
    }
}

/** Reads the host's extra info. */
object ExtraInfo {
    fun get(extraInfo: JSONObject?, key: String): Any? = extraInfo?.opt(key)

    fun getString(extraInfo: JSONObject?, key: String): String = extraInfo?.optString(key).orEmpty()
}

/** The text event the rule runtime gets for a lifecycle stage. */
object LifecycleEvents {
    fun of(stage: SandboxLifecycleStage): String = "lifecycle:${stage.name}:${stage.code}"
}

/** Facts about the host app that the SDK sends to its servers. */
object AppInfo {
    fun appId(context: Context): String = SdkInfo.getPackageName(context)

    fun appVersion(context: Context): String = SdkInfo.getVersionName(context)

    fun osVersion(): String = Build.VERSION.SDK_INT.toString()

    val sdkVersion: String
        get() = SdkInfo.getSdkVersion()
}
