/*
 * Keeps one checker pipeline per BPEASpace, built by instantiating the registered checker classes
 * in the given order. Lookup first tries the space made from the context's domain and certificate
 * type, then falls back to the domain-only space.
 */
package com.bytedance.bpea.core.checker

import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.CertChecker
import com.bytedance.bpea.basics.CertContext
import com.bytedance.bpea.core.BPEASpace

/**
 * 策略管理器，按BPEASpace区分检查链
 */
object PipelineStrategyManager {

    private val pipelineMap = mutableMapOf<BPEASpace, Array<CertChecker>>()

    @JvmStatic
    fun registerPipeline(
        space: BPEASpace,
        checkerClasses: Array<Class<out CertChecker>>
    ) {
        // A space can be registered only once; registering it again without unregisterPipeline
        // throws BPEAException with code -1.
        if (pipelineMap.containsKey(space)) {
            throw BPEAException(-1, "duplicate pipeline")
        }
        //装载checker
        pipelineMap[space] = getCheckers(checkerClasses)
    }

    fun unregisterPipeline(space: BPEASpace) {
        pipelineMap.remove(space)
    }


    private fun getCheckers(classList: Array<Class<out CertChecker>>): Array<CertChecker> {
        val checkers = mutableListOf<CertChecker>()
        // Each class is instantiated through its no-argument constructor at registration, so every
        // check in that space reuses the same checker instances.
        classList.forEach { checkers.add(it.newInstance()) }
        return checkers.toTypedArray()
    }

    /**
     * 获取可用的检查链
     *
     * @param context [CertContext]
     * @return [CertChecker] list
     */
    internal fun getPipeline(context: CertContext): Array<CertChecker>? {
        //找到细粒度的checker list
        val checkerList = pipelineMap[BPEASpace(context.domain, context.cert?.certType())]
        //没有细粒度的 就看粗粒度的，可能为null
        return checkerList ?: pipelineMap[BPEASpace(context.domain)]
    }

    /**
     * Returns the backing map itself, not a copy, so later registrations and removals show through
     * it.
     */
    fun getPipelines(): Map<BPEASpace, Array<CertChecker>> = pipelineMap

}
