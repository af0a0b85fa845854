package com.jalnemex.core.adapter

/**
 * The host's answer for one request: the SDK's status code and reason, and whether the host must
 * block the request (hard block) rather than only report it.
 */
class TTKResponse private constructor(
    val statusCode: Int,
    val description: String,
    val block: Boolean,
) {
    class Builder {
        private var statusCode = 0
        private var description = ""
        private var block = false

        fun statusCode(statusCode: Int) = apply { this.statusCode = statusCode }

        fun description(description: String) = apply { this.description = description }

        fun block(block: Boolean) = apply { this.block = block }

        fun build() = TTKResponse(statusCode, description, block)
    }

    override fun toString(): String = "TTKResponse(statusCode=$statusCode, description='$description', block=$block)"
}
