/*
 * Declares an empty singleton object with no members or behavior.
 */
package com.bytedance.privacy.sandbox.utils

object SandboxUtils
