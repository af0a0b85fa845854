/*
 * Contract for a named participant that can be enabled and is given a slot number through
 * onRegister.
 */
package com.bytedance.bpea.transmit

interface IRegister {
    fun onRegister(slot: Int)
    fun name(): String
    fun enable(): Boolean
}
