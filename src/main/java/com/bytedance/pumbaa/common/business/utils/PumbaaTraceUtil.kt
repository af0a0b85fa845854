package com.bytedance.pumbaa.common.business.utils

import android.util.Log

class PumbaaTraceUtil {
  companion object {

    private val lastTag = ThreadLocal<String>()

    fun addTag(tag: String): Boolean {
      // A repeat of this thread's last tag that is still on top is dropped unlogged. A tag equal
      // to the top is logged but not pushed.
      if (lastTag.get() == tag && PumbaaTransmit.getTopTag() == tag) {
        return false
      }
      Log.d("PnSTrace", tag)
      if (PumbaaTransmit.getTopTag() == tag) {
        return false
      }
      lastTag.set(tag)
      return PumbaaTransmit.addTag(tag)
    }

  }

}
