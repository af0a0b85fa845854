/*
 * Mutable node pairing a value with an optional link to its predecessor.
 */
package com.bytedance.bpea.transmit

data class SimpleNode<T>(var data: T, var preNode: SimpleNode<T>?)
