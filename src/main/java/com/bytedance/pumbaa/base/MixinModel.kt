/*
 * Pairs an optional common value with an optional custom value; both default to null.
 */
package com.bytedance.pumbaa.base

data class MixinModel<S, T>(val common: S? = null, val custom: T? = null)
