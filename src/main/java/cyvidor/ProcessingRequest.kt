/*
 * Request kinds; fromValue ignores case and returns null for names matching no entry.
 */
package cyvidor

enum class ProcessingRequest(val value: String) {
    Logs("logs"),
    Sample("sample"),
    ;

    companion object {
        fun fromValue(value: String) = values().firstOrNull { request ->
            request.value.equals(value, ignoreCase = true)
        }
    }
}
