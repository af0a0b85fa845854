/*
 * Wraps one TransmitSDKManager slot as a stack of String tags. The slot number arrives through
 * Register.onRegister and stays -1 before that. While enable is false, every call returns false,
 * an empty list or null, or does nothing, without touching the SDK.
 */
package com.bytedance.pumbaa.common.business.utils

import com.bytedance.bpea.transmit.IRegister
import com.bytedance.bpea.transmit.SimpleNode
import com.bytedance.bpea.transmit.TransmitSDKManager
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl

class PumbaaTransmit {
  companion object {

    var enable: Boolean = false
    private var SLOT = -1

    fun addTag(tag: String): Boolean {
      if (!enable) return false
      return TransmitSDKManager.push(SLOT, tag)
    }

    fun getTagList(): List<String> {
      if (!enable) return listOf()
      // Starts at the node getData returns and follows preNode, skipping null data; a non-String
      // value would fail the cast.
      var node = TransmitSDKManager.getData(SLOT) as? SimpleNode<*>
      val list = mutableListOf<String>()
      while (node != null) {
        node.data?.also {
          list.add(it as String)
        }
        node = node.preNode
      }
      return list
    }

    fun getTopTag(): String? {
      if (!enable) return null
      // Differs from pop only in the false flag passed to TransmitSDKManager.pop.
      return TransmitSDKManager.pop<String>(SLOT, false)
    }

    @JvmStatic
    fun pop() {
      if (!enable) return
      TransmitSDKManager.pop<String>(SLOT, true)
    }

    @ServiceImpl(service = [IRegister::class])
    class Register : IRegister {

      override fun enable(): Boolean {
        return enable
      }

      override fun onRegister(slot: Int) {
        SLOT = slot
      }

      override fun name(): String {
        return "methodID"
      }
    }
  }

}
