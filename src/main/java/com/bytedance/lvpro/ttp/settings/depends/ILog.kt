/*
 * Logging abstraction the settings code calls through an optional reference; each level method
 * takes a tag plus a message, a throwable, or both.
 */
package com.bytedance.lvpro.ttp.settings.depends

interface ILog {

    public fun debug(): Boolean

    public fun d(tag: String, msg: String)

    public fun i(tag: String, text: String)

    public fun v(tag: String, text: String)

    public fun w(tag: String, tr: Throwable)

    public fun w(tag: String, msg: String)

    public fun w(tag: String, msg: String, tr: Throwable?)

    public fun e(tag: String, msg: String)

    public fun e(tag: String, msg: String, tr: Throwable?)

    public fun e(tag: String, tr: Throwable)
}
