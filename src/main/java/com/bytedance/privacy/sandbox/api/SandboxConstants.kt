/*
 * Holds a compile-time constant shared by sandbox code.
 */
package com.bytedance.privacy.sandbox.api

object SandboxConstants {

    const val FETCH_RULES_DELAY_SECONDS = 10

}
