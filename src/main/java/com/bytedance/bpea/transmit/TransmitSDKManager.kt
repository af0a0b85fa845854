/*
 * Holds the one-time setup of the transmit layer and forwards data calls to
 * BPEATraceContextManager. init() pulls the IRegister services from ServiceManager, gives each
 * enabled one the next slot number, and only then marks the manager as initialised, so
 * isTransmitReady() stays false during registration. Slot numbers start at 0 and grow by one per
 * enabled register, and getSlotSize() reports how many were handed out.
 */
package com.bytedance.bpea.transmit

import android.util.Log
import com.ss.android.ugc.aweme.framework.services.ServiceManager

object TransmitSDKManager {

    /**
     * Set only at the end of init(); it is volatile so other threads see the flag without taking
     * the init lock.
     */
    @Volatile
    private var init: Boolean = false

    @Volatile
    private var slotIndex: Int = 0

    fun isInit() = init

    fun setTransmitLifeCycle(lifeCycle: ITransmitLifeCycle?) {
        BPEATraceContextManager.transmitLifeCycle = lifeCycle
    }

    fun getTransmitLifeCycle(): ITransmitLifeCycle? {
        return BPEATraceContextManager.transmitLifeCycle
    }

    fun isTransmitReady(): Boolean {
        return ConfigCenter.enable && init
    }

    /**
     * The post-increment hands out the current value and then bumps it: three enabled registers
     * get 0, 1 and 2, leaving the size at 3. It is called only from the synchronized init().
     */
    private fun registerSlot(): Int {
        return slotIndex ++
    }

    internal fun getSlotSize(): Int {
        return slotIndex
    }

    @Synchronized
    fun init() {
        // A second call throws even after a successful first one, because the flag is never reset.
        if (init) {
            throw RuntimeException("init must be called only once")
        }

        val registers = ServiceManager.get().getServices(IRegister::class.java)

        Log.d("BPEA_Transmit", "start init. register size=${registers.size}")

        registers.forEach {
            // A disabled register gets no slot, so slots stay consecutive: with the second of
            // three disabled, the others get 0 and 1.
            if (it.enable()) {
                val registerSlot = registerSlot()
                it.onRegister(registerSlot)
                Log.d("BPEA_Transmit", "register>> name:${it.name()}" +
                        "  slot=${registerSlot}")
            } else {
                Log.w("BPEA_Transmit", "register>> name:${it.name()}" +
                        "  is disable")
            }
        }

        Log.d("BPEA_Transmit", "finish init ${", final size:${getSlotSize()}"}")

        init = true
    }

    fun addData(key: Int, data: Any?): Boolean{
        return BPEATraceContextManager.addData(key, data)
    }

    fun getData(key: Int): Any?{
        return BPEATraceContextManager.getData(key)
    }

    fun <T> push(key: Int, data: T): Boolean {
        return BPEATraceContextManager.push(key, data)
    }

    fun <T> pop(key: Int, remove: Boolean): T? {
        return BPEATraceContextManager.pop(key, remove)
    }
}
