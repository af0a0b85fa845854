/*
 * Keeps one process-wide store of global-scope signals behind a read-write lock. Queries, keys,
 * snapshots and printing take the read lock; adds and removes take the write lock. Every add is
 * validated against the "Pipeline" field definitions, whatever business id the caller passes. The
 * first snapshot also registers a fixed set of internal signals, most of them lazy, so those exist
 * only after snapshot has been called.
 */
package com.bytedance.pumbaa.core.event.signal

import com.bytedance.pns.engine.RuleEngineService
import com.bytedance.pumbaa.common.business.AppStatusMonitor
import com.bytedance.pumbaa.common.business.SignalCenter
import com.bytedance.pumbaa.core.event.ContextType
import com.bytedance.pumbaa.core.event.ContextValue
import com.bytedance.pumbaa.core.event.config.FieldScope
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

public object GlobalSignalCenter : ContextInfo(mutableMapOf()) {
    private val lock = ReentrantReadWriteLock()
    private val internalSignalsRegistered = AtomicBoolean(false)

    override fun scope(): FieldScope {
        return FieldScope.Global
    }

    override fun query(key: String): ContextValue? {
        lock.read {
            return super.query(key)
        }
    }

    override fun keys(): Set<String> {
        lock.read {
            return super.keys()
        }
    }

    override fun add(triggerBiz: String, key: String, value: ContextValue, validate: Boolean) {
        lock.write {
            super.add("Pipeline", key, value, validate)
        }
    }

    override fun remove(key: String) {
        lock.write {
            super.remove(key)
        }
    }

    /**
     * 注册内部信号
     */
    private fun registerInternalSignals() {
        // Double-checked: the flag is read first without the lock, then again under the write
        // lock, so two racing snapshots register only once. The nested add calls re-enter the same
        // write lock, which ReentrantReadWriteLock allows.
        if (internalSignalsRegistered.get()) {
            return
        }
        lock.write {
            if (internalSignalsRegistered.get()) {
                return
            }
            internalSignalsRegistered.set(true)
            add("Pipeline", "pl_page_stack", LazyValue(ContextType.StringArray) {
                SignalCenter.getSignalValue("pl_page_stack")
            }, false)
            add("Pipeline", "pl_btm_stack", LazyValue(ContextType.StringArray) {
                SignalCenter.getSignalValue("pl_btm_stack")
            }, false)

            add("Pipeline", "background_status", LazyValue(ContextType.String) {
                // The bucket bounds are 5000, 60000 and 600000. For example, 30000 fails the first
                // two checks and gives "5-60", while zero or less gives "pns-null".
                val bgTime = AppStatusMonitor.getProcessLifecycle().backgroundDuration
                when {
                    bgTime <= 0 -> "pns-null"
                    bgTime <= 5 * 1000 -> "0-5"
                    bgTime <= 60 * 1000 -> "5-60"
                    bgTime <= 10 * 60 * 1000 -> "60-600"
                    else -> "600+"
                }
            }, false)
            add("Pipeline", "is_before_init", LazyValue(ContextType.Bool) {
                !RuleEngineService.isActivated()
            }, false)

            add("Pipeline", "sdk_version", DirectValue(ContextType.String, "5.10.0-rc.4-capcut"), false)
            add("Pipeline", "pumbaa_app_version", LazyInitValue(ContextType.String) {
                SignalCenter.getSignalValue("pumbaa_app_version")
            }, false)
            add("Pipeline", "pumbaa_version_code", LazyInitValue(ContextType.String) {
                SignalCenter.getSignalValue("pumbaa_version_code")
            }, false)
        }
    }

    /**
     * 注册全局信号
     */
    public fun registerGlobalSignal(triggerBiz: String, key: String, value: ContextValue) {
        // Uses the default validate = true, so an unknown or mismatched key is reported and
        // dropped rather than stored.
        add(triggerBiz, key, value)
    }

    /**
     * 注销全局信号
     */
    public fun unregisterGlobalSignal(triggerBiz: String, key: String) {
        remove(key)
    }

    public override fun snapshot(): Map<String, ContextValue> {
        // Runs before the read lock is taken, because registration needs the write lock and
        // ReentrantReadWriteLock cannot upgrade a held read lock to a write lock.
        registerInternalSignals()
        lock.read {
            return super.snapshot()
        }
    }

    override fun toString(): String {
        lock.read {
            return super.toString()
        }
    }
}
