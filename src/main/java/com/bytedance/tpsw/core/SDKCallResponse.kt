package com.bytedance.tpsw.core

/**
 * The answer of a call chain: code 0 means the SDK method may run; any other code is the reason a
 * step stopped it.
 */
class SDKCallResponse private constructor(builder: Builder) {
    val request: SDKCallRequest? = builder.request
    val code: Int = builder.code
    val message: String? = builder.message

    override fun toString(): String = "SDKCallResponse(code=$code, message=$message, request=$request)"

    class Builder {
        internal var request: SDKCallRequest? = null
        internal var code: Int = -1
        internal var message: String? = null

        fun request(request: SDKCallRequest) = apply { this.request = request }
        fun code(code: Int) = apply { this.code = code }
        fun message(message: String?) = apply { this.message = message }
        fun build(): SDKCallResponse = SDKCallResponse(this)
    }
}
