/*
 * A Kotlin front end over a native event-rule engine. Each public call wraps one JNI method in
 * safeJniCall, so a missing or failing native library gives null rather than a thrown error. The
 * object sets itself up on first access by running JniCaller.init and then loading optional
 * sub-modules by reflection. Callers configure the engine with host data, register rules,
 * callbacks and functions by bizName, then feed events through processEvent, which returns a
 * result, or onEvent, which returns nothing. Calls that return a result fall back to a failure
 * CepResult whose error names the missing .so.
 */
package com.bytedance.pitaya.cep_engine

import android.content.Context
import android.util.Log
import com.bytedance.pitaya.cep_engine.inner.CrashCollector
import com.bytedance.pitaya.cep_engine.inner.JniCaller
import com.bytedance.pitaya.cep_engine.inner.Monitor
import com.bytedance.pitaya.cep_engine.port.CepCallback
import com.bytedance.pitaya.cep_engine.port.CepFunction
import com.bytedance.pitaya.cep_engine.port.CepKeeper
import java.lang.reflect.Method
import org.json.JSONObject

object CepEngineManager : CepKeeper {

    private const val TAG = "CepEngineManager"

    @Volatile
    private var isInit = false

    private const val CEP_AST = "com.bytedance.pitaya.cep_ast.CepASTLoader"
    private const val CEP_TTM = "com.bytedance.pitaya.cep_ttm.CepTTMLoader"
    /**
     * Each key appears only in log messages. Each value is the class name loaded by reflection.
     */
    private val subModuleList = mapOf("cep_ast" to CEP_AST, "cep_ttm" to CEP_TTM)

    /**
     * Runs on first access to the object, so the engine is set up even if no caller invokes init.
     */
    init {
        init()
    }

    // 调用 native 方法，出错时记录日志并返回 null
    private inline fun <T> safeJniCall(block: () -> T): T? {
        // Catches Throwable rather than Exception, so an UnsatisfiedLinkError from an absent
        // native library also becomes null.
        return try {
            block()
        } catch (e: Throwable) {
            Log.e("CEP-JNI-V2", "safeJniCall: error calling jni function", e)
            null
        }
    }

    /**
     * Looks up load on CepSubModule once, then invokes it on a new instance of each listed class.
     * A missing class, a failed construction or a failed invoke only logs a hint, and the loop
     * goes on to the next entry.
     */
    private fun tryLoadSubModule() {
        val method: Method? = kotlin.runCatching {
            CepSubModule::class.java.getDeclaredMethod("load")
        }.getOrNull()
        // With no load method found, no sub-module is tried.
        if (method == null) {
            return
        }
        for (entry in subModuleList) {
            kotlin.runCatching {
                val clazz = Class.forName(entry.value)
                val obj = clazz.newInstance()
                val result = method.invoke(obj)
                // A null return is ignored. A non-null, non-Boolean result throws on the cast, and
                // onFailure logs it as a reflection failure.
                if (result != null) {
                    val isSuccess = result as Boolean
                    if (!isSuccess) {
                        Log.d(
                            TAG,
                            "${entry.key} load failed!"
                        )
                    }
                }
            }.onFailure {
                Log.d(
                    TAG,
                    "Module ${entry.key} reflect failed, have you add maven dependencies?"
                )
            }
        }
    }

    /**
     * The unlocked check returns at once after a completed run. isInit is set even if
     * JniCaller.init threw, because safeJniCall swallows the error.
     */
    fun init() {
        if (isInit) {
            return
        }
        synchronized(this) {
            safeJniCall {
                JniCaller.init()
            }
            tryLoadSubModule()
            isInit = true
        }
    }


    /**
     * Returns before doing anything if init has not run. Monitor and CrashCollector receive the
     * host identity before the native engine receives cepSettings, and only cepSettings reaches
     * native code.
     */
    fun configEngine(context: Context, hostConfig: CepHostConfig) {
        if (!isInit) {
            return
        }
        Monitor.init(
            context,
            hostConfig.hostAid,
            hostConfig.did,
            hostConfig.channel,
            hostConfig.appVersion
        )
        CrashCollector.init()
        safeJniCall {
            nativeConfigEngine(hostConfig.cepSettings)
        }
    }

    /**
     * @param bizName 业务名
     * @param content 规则集的内容
     * @param config  注册规则配置
     * @return Result
     */
    fun registerRules(
        bizName: String,
        content: JSONObject,
        config: CepConfig? = null
    ): CepResult {
        // A null config sends an empty JSON object as options, not the two false flags a default
        // CepConfig would write.
        val res = safeJniCall {
            val cepOptions = config?.toDict() ?: JSONObject()
            nativeRegisterRules(
                bizName,
                content,
                cepOptions
            )
        }
        // res is null both when the native call threw and when it returned null. In either case a
        // failure result with an empty rule name is returned.
        return res ?: CepResult(false, bizName, "", "can not find libCepEngine.so")
    }


    @JvmStatic
    private external fun nativeConfigEngine(hostConfig: JSONObject)

    /**
     * Works like registerRules but for one named rule, and the fallback result carries ruleName.
     */
    fun registerRule(
        bizName: String,
        ruleName: String,
        content: JSONObject,
        config: CepConfig? = null
    ): CepResult {
        val res = safeJniCall {
            val cepOptions = config?.toDict() ?: JSONObject()
            nativeRegisterRule(
                bizName,
                ruleName,
                content,
                cepOptions
            )
        }
        return res ?: CepResult(false, bizName, ruleName, "can not find libCepEngine.so")
    }

    /**
     * No result is returned, so a native failure shows only in the log.
     */
    fun unregisterRule(bizName: String, ruleName: String) {
        safeJniCall {
            nativeUnregisterRule(bizName, ruleName)
        }
    }

    /**
     * A timestamp of -1, the default, is replaced with the current wall-clock time in ms. For
     * example, processEvent(b, r, e, json) sends System.currentTimeMillis(), while passing 5000
     * sends 5000 unchanged.
     */
    fun processEvent(
        bizName: String,
        ruleName: String,
        eventName: String,
        event: JSONObject,
        eventTimestamp: Long = -1L,//精确到ms
    ): CepResult {
        val res = safeJniCall {
            nativeProcessEvent(
                bizName,
                ruleName,
                eventName,
                event,
                if (eventTimestamp == -1L) System.currentTimeMillis() else eventTimestamp
            )
        }
        return res ?: CepResult(false, bizName, ruleName, "can not find libCepEngine.so")
    }

    /**
     * Takes the same inputs and timestamp default as processEvent but returns nothing, so the
     * caller sees no native outcome.
     */
    fun onEvent(
        bizName: String,
        ruleName: String,
        eventName: String,
        event: JSONObject,
        eventTimestamp: Long = -1L,//精确到ms
    ) {
        safeJniCall {
            nativeOnEvent(
                bizName,
                ruleName,
                eventName,
                event,
                if (eventTimestamp == -1L) System.currentTimeMillis() else eventTimestamp
            )
        }
    }

    /**
     * 注册规则回调
     */
    fun registerCallback(bizName: String, ruleName: String, callback: CepCallback) {
        // Callbacks are keyed by bizName and ruleName, and unregisterCallback takes the same pair.
        safeJniCall {
            nativeRegisterCallback(bizName, ruleName, callback)
        }
    }

    /**
     * 反注册规则回调
     */
    fun unregisterCallback(bizName: String, ruleName: String) {
        safeJniCall {
            nativeUnregisterCallback(bizName, ruleName)
        }
    }

    /**
     * 注册自定义函数
     */
    fun registerFunction(bizName: String, functionName: String, function: CepFunction) {
        // Functions are keyed by bizName and functionName, and unregisterFunction takes the same
        // pair.
        safeJniCall {
            nativeRegisterFunction(bizName, functionName, function)
        }
    }

    /**
     * 取消注册自定义函数
     */
    fun unregisterFunction(bizName: String, functionName: String) {
        safeJniCall {
            nativeUnregisterFunction(bizName, functionName)
        }
    }

    /** native code **/


    /**
     * @return Result
     */
    @JvmStatic
    private external fun nativeRegisterRules(
        bizName: String,
        ruleContent: JSONObject,
        cepOptions: JSONObject
    ): CepResult?

    @JvmStatic
    private external fun nativeRegisterRule(
        bizName: String,
        ruleName: String,
        ruleContent: JSONObject,
        cepOptions: JSONObject
    ): CepResult?

    @JvmStatic
    private external fun nativeUnregisterRule(
        bizName: String,
        ruleName: String
    )

    /**
     * Native methods that return CepResult are declared nullable, so the wrappers can replace a
     * null with their failure result.
     */
    @JvmStatic
    private external fun nativeProcessEvent(
        bizName: String, ruleName: String, eventName: String, event: JSONObject,
        eventTimestamp: Long //精确到ms
    ): CepResult?

    @JvmStatic
    private external fun nativeOnEvent(
        bizName: String, ruleName: String, eventName: String, event: JSONObject,
        eventTimestamp: Long //精确到ms
    )

    @JvmStatic
    private external fun nativeRegisterCallback(
        bizName: String, ruleName: String, callback: CepCallback
    )

    @JvmStatic
    private external fun nativeUnregisterCallback(
        bizName: String, ruleName: String
    )

    @JvmStatic
    private external fun nativeRegisterFunction(
        bizName: String, functionName: String, function: CepFunction
    )

    @JvmStatic
    private external fun nativeUnregisterFunction(
        bizName: String, functionName: String
    )
}
