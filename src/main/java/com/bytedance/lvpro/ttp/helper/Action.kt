/*
 * Wraps a value so it can be consumed once: getIfNotHandled hands it out on the first call and
 * returns null afterwards, while equality, hashing and toString follow the wrapped value only.
 */
package com.bytedance.lvpro.ttp.helper

class Action<T>(val value: T) {

    companion object {
        fun <T> T.wrap(): Action<T> {
            return Action(this)
        }
    }

    var isHandled = false

    /**
     * A null value also yields null on the first call, so callers cannot tell it from an already
     * handled one.
     */
    fun getIfNotHandled(): T? {
        return if (isHandled) {
            null
        } else {
            isHandled = true
            value
        }
    }

    override fun toString(): String {
        return "$value"
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return (other as? Action<*>)?.value == value
    }
}
