/*
 * Turns a BinderConfig into in-memory lookup tables that record, for each binder interface
 * descriptor and method name, the data types and API ids that apply and whether normal or failing
 * calls are observed. update rebuilds these tables from the interest binders. It then merges the
 * share settings into the same method map and registers every resulting interface with
 * BinderMonitor. Sampling is decided once per update through SamplerManager, so the query methods
 * only read stored booleans. The object's maps are shared state: the lookup methods read them and
 * each enabled update rebuilds them.
 */
package com.bytedance.helios.binder.impl

import com.bytedance.helios.api.config.BinderConfig
import com.bytedance.helios.api.config.InterestContentProviderConfig
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.binder.PerfEvent
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.helios.sdk.sampler.SamplerManager
import java.lang.reflect.Method
import java.util.concurrent.CopyOnWriteArrayList

object BinderConfigManager {


    /**
     * Holds the two sampled flags for one content provider authority; updateConfig fills these in.
     */
    internal data class SampleConfig(val normalEnabled: Boolean = false, val errorEnabled: Boolean = false) {

    }

    private var mShareConfig = ShareConfig()
    // keyed by binder interface descriptor
    internal val mBinderMethodMap = HashMap<String, InterfaceData>()

    /**
     * Keyed by provider authority. update never clears this map, so an authority that is missing
     * from a newer config keeps its earlier flags.
     */
    private val mInterestProviderMap = HashMap<String, SampleConfig>()

    // keyed by "interfaceName#methodName"
    private val mSkipCallMap = HashMap<String, List<String>>()

    data class BinderMethod(
        val dataTypes: List<String> = emptyList(),
        val apiIds: List<Int> = emptyList(),
        val normalEnabled: Boolean = false, //正常调用是否可观测
        val errorEnabled: Boolean = false //异常调用是否可观测
    )

    /**
     * needPreAnalyse is a var because the share pass ORs its own flag into an entry that the
     * interest-binder pass already built.
     */
    data class InterfaceData(
        var needPreAnalyse: Boolean = false,
        val methods: MutableMap<String, BinderMethod> = LinkedHashMap()
    )


    /**
     * Returns null when the descriptor or method is unknown, whereas the boolean queries below
     * fall back to false.
     */
    fun getDataType(descriptor: String, methodName: String): List<String>? {
        return mBinderMethodMap[descriptor]?.methods?.get(methodName)?.dataTypes
    }

    fun update(binderConfig: BinderConfig) {

        // A disabled config returns before anything is cleared, so the tables loaded earlier stay
        // in effect.
        if (!binderConfig.enabled) {
            return
        }
        PerfEvent("BinderConfigManager.update").use {
            // Clearing first makes each update a full replacement of the binder tables. The share
            // config's per-interface method sets are not cleared here; they are only overwritten
            // interface by interface.
            HeliosEnvImpl.get().binderSupportApis.clear()
            mSkipCallMap.clear()
            mBinderMethodMap.clear()

            for (interest in binderConfig.interestBinders) {

                val map = HashMap<String, BinderMethod>()

                for (binderMethod in interest.methods) {

                    // A negative method-level ratio means the interface value is inherited. For
                    // example, a method monitorNormal of -1 with an interface value of 0.3 passes
                    // 0.3 to the sampler, while a method value of 0 overrides the interface value
                    // and stays 0.
                    val normalRatio =
                        if (binderMethod.monitorNormal >= 0) binderMethod.monitorNormal else interest.monitorNormal
                    val errorRatio =
                        if (binderMethod.monitorError >= 0) binderMethod.monitorError else interest.monitorError

                    map[binderMethod.name] =
                        BinderMethod(
                            getDataTypes(binderMethod.dataTypes, interest.dataTypes),
                            binderMethod.apiIds,
                            SamplerManager.getSampleResult(normalRatio),
                            SamplerManager.getSampleResult(errorRatio)
                        )

                    // This key format has to match PrivacyEvent.eventName, or getSkipCalls finds
                    // nothing.
                    if (binderMethod.skipSysCalls.isNotEmpty()) {
                        mSkipCallMap.put(
                            "${interest.interfaceName}#${binderMethod.name}",
                            binderMethod.skipSysCalls
                        )
                    }
                    HeliosEnvImpl.get().binderSupportApis.addAll(binderMethod.apiIds)
                }
                mBinderMethodMap[interest.interfaceName] =
                    InterfaceData(interest.needPreAnalysis, map)

            }

            mShareConfig.addSkipActions(binderConfig.shareConfig.skipActions)
            mShareConfig.addSkipProviders(binderConfig.shareConfig.skipProviders)

            mShareConfig.enabled = SamplerManager.getSampleResult(binderConfig.shareConfig.monitorRate)
            mShareConfig.reportEnabled = SamplerManager.getSampleResult(binderConfig.shareConfig.reportRate)
            ShareInterceptor.reportEnabled(mShareConfig.reportEnabled)
            mShareConfig.mNeedMaskValue = binderConfig.shareConfig.maskValue

            // Runs after the interest pass so it can merge into existing entries. A method named
            // here replaces any earlier BinderMethod with one that has empty data types and API
            // ids and both flags true, because enabled is always true inside this branch.
            if (mShareConfig.enabled) {
                for (interest in binderConfig.shareConfig.interestBinders) {
                    val methodMap =
                        mBinderMethodMap[interest.interfaceName]?.also { interfaceData ->
                            interfaceData.needPreAnalyse =
                                interfaceData.needPreAnalyse || interest.needPreAnalysis
                        } ?: InterfaceData(interest.needPreAnalysis)
                    val methodSet = HashSet<String>()
                    for (methodName in interest.methods) {
                        methodSet.add(methodName)
                        methodMap.methods[methodName] =
                            BinderMethod(
                                normalEnabled = mShareConfig.enabled,
                                errorEnabled = mShareConfig.enabled
                            )
                    }
                    mShareConfig.mBinderMethodMap.put(interest.interfaceName, methodSet)
                    mBinderMethodMap.put(interest.interfaceName, methodMap)
                }
            }

            // Registration waits until both passes are done, so that BinderMonitor sees the merged
            // method sets and pre-analysis flags.
            for (binderMethod in mBinderMethodMap) {
                BinderMonitor.get().addInterestBinder(
                    binderMethod.key,
                    binderMethod.value.methods.keys,
                    binderMethod.value.needPreAnalyse
                )
            }

            // Provider flags are written per authority after the binder tables are complete.
            updateConfig(binderConfig.interestProviders)
        }
    }

    private fun updateConfig(interestProviders: List<InterestContentProviderConfig>) {
        for (interest in interestProviders) {
            mInterestProviderMap[interest.authority] =
                SampleConfig(
                    SamplerManager.getSampleResult(interest.monitorNormal),
                    SamplerManager.getSampleResult(interest.monitorError)
                )
        }
    }

    data class ShareConfig(
        var enabled: Boolean = false,
        var reportEnabled: Boolean = false,
        var mNeedMaskValue: Boolean = false,
        val mBinderMethodMap: HashMap<String, Set<String>> = HashMap<String, Set<String>>(),
        val mSkipActions: MutableList<String> = CopyOnWriteArrayList<String>(),
        val mSkipProviders: MutableList<String> = CopyOnWriteArrayList<String>()
    ) {

        /**
         * Replaces the list rather than appending to it, so the skip lists always match the latest
         * config.
         */
        internal fun addSkipActions(actions: List<String>) {
            mSkipActions.clear()
            mSkipActions.addAll(actions)
        }

        internal fun addSkipProviders(providers: List<String>) {
            mSkipProviders.clear()
            mSkipProviders.addAll(providers)
        }
    }

    /**
     * Returns the same mutable instance that update writes to, so callers see any later changes.
     */
    val shareConfig: ShareConfig
        get() {
            return mShareConfig
        }

    fun isNormalEnabled(descriptor: String, methodName: String): Boolean {
        // Comparing with true turns a missing interface or method into false.
        return mBinderMethodMap[descriptor]?.methods?.get(methodName)?.normalEnabled == true
    }

    fun isErrorEnabled(descriptor: String, methodName: String): Boolean {
        return mBinderMethodMap[descriptor]?.methods?.get(methodName)?.errorEnabled == true
    }

    fun getBinderMethodConfig(descriptor: String, method: Method): BinderMethod? {
        return mBinderMethodMap[descriptor]?.methods?.get(method.name)
    }

    /**
     * The lookup uses the event name as the key, so it works only for events named
     * "interface#method".
     */
    fun getSkipCalls(privacyEvent: PrivacyEvent): List<String>? {
        return mSkipCallMap[privacyEvent.eventName]
    }

    /**
     * A null or empty method-level list falls back to the interface list. For example, a method
     * list of [] with an interface list of ["location"] gives ["location"].
     */
    private fun getDataTypes(methodDataType: List<String>?, classDataType: List<String>): List<String> {
        if (methodDataType.isNullOrEmpty()) {
            return classDataType
        }
        return methodDataType
    }
}
