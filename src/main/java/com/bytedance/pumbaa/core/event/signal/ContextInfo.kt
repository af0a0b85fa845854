/*
 * A key-to-ContextValue store whose scope each subclass fixes. Values enter through add, which can
 * check them against the field definitions for a business id and the subclass scope. Any error is
 * reported rather than rethrown. snapshot copies the map so that lazy values are evaluated afresh
 * and mocked values are frozen as direct ones.
 */
package com.bytedance.pumbaa.core.event.signal

import com.bytedance.pumbaa.core.event.ContextValue
import com.bytedance.pumbaa.core.event.IContextInfo
import com.bytedance.pumbaa.core.event.config.FieldScope
import com.bytedance.pumbaa.core.event.config.PumbaaEventConfig
import com.bytedance.pumbaa.core.event.config.PumbaaFieldDefines
import com.bytedance.pumbaa.core.event.errors.FieldDefineNotMatchException
import com.bytedance.pumbaa.core.event.report.EventReporter

public abstract class ContextInfo(private var map: MutableMap<String, ContextValue>) : IContextInfo {
    override fun query(key: String): ContextValue? {
        return map[key]
    }

    override fun keys(): Set<String> {
        return map.keys
    }

    public open fun add(triggerBiz: String, key: String, value: ContextValue, validate: Boolean = true) {
        // A failed check throws inside this block, so the reporter receives the key and the value
        // is not stored.
        runCatching {
            if (!validate) {
                map[key] = value
            } else {
                if (validateField(triggerBiz, key, value)) {
                    map[key] = value
                }
            }
        }.onFailure {
            EventReporter.reportException(it, "ContextInfo.add: error", mutableMapOf("pumbaa_key" to key))
        }
    }

    public open fun remove(key: String) {
        map.remove(key)
    }

    /**
     * Returns a new map in the store's iteration order, so later adds and removes on this store do
     * not show in it.
     */
    protected open fun snapshot(): Map<String, ContextValue> {
        val snapshot = LinkedHashMap<String, ContextValue>()
        map.forEach {
            if (it.value.isMock()) {
                // 这里直接重新创建一个DirectValue的对象，并写入mockValue
                snapshot[it.key] = DirectValue(it.value.type(), it.value.get()).apply {
                    this.setMockValue(it.value.get())
                }
            } else if (it.value is LazyValue) {
                // A fresh copy has no cache, so each snapshot runs the invoker again on first read
                // instead of reusing a value cached for an earlier snapshot.
                val v = (it.value as LazyValue).copy()
                if (PumbaaEventConfig.get().preloadFields.contains(it.key)) {
                    // 针对预加载字段，提前获取值
                    v.get()
                }
                snapshot[it.key] = v
            } else {
                snapshot[it.key] = it.value
            }
        }
        return snapshot
    }

    /**
     * Returns true or throws FieldDefineNotMatchException. It throws when the definition is
     * missing, when its scope differs from scope(), or when its type differs from the value's
     * type.
     */
    private fun validateField(triggerBiz: String, key: String, value: ContextValue): Boolean {
        val define = PumbaaFieldDefines.query(triggerBiz, key)
        if (define == null) {
            throw FieldDefineNotMatchException("field define not exists in " + triggerBiz + ": " + key)
        }
        if (define.scope != scope()) {
            throw FieldDefineNotMatchException("field scope unmatched in " + triggerBiz + ": " + key + ", define: " + define)
        }
        if (define.type != value.type()) {
            throw FieldDefineNotMatchException("field type unmatched in " + triggerBiz + ": " + key + ", define: " + define)
        }
        return true
    }

    override fun toString(): String {
        return map.toString()
    }

    public abstract fun scope(): FieldScope
}
