package cyvidor

import kotlin.text.Regex

/**
 * Hex pattern matching helpers.
 */
object HexPatterns {
    
    /** Session ID key */
    const val SESSION_ID_KEY = "sessionid"
    
    /** Lazily compiled hex regex */
    private val HEX_REGEX_LAZY by lazy { "[0-9a-fA-F]+".toRegex() }
    
    /** Returns the hex regex */
    fun getHexRegex(): Regex = HEX_REGEX_LAZY
    
    /** The hex regex */
    val hexPattern: Regex
        get() = HEX_REGEX_LAZY
    
    /**
     * Compile-time constant, inlined at use sites, so callers must be recompiled after a change.
     */
    const val SESSION_FLAGS: Int = 671088640
}
