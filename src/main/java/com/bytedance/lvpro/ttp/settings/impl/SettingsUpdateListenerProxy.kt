/*
 * Fans settings updates out to host listeners: every update, whether from the library or pushed
 * directly, replaces mCache and launches one coroutine per listener on the dispatcher chosen at
 * registration. A listener registered after an update immediately receives the cached value.
 */
package com.bytedance.lvpro.ttp.settings.impl

import com.bytedance.lvpro.ttp.settings.ISettingsUpdateListener
import com.bytedance.lvpro.ttp.settings.SettingsValues
import com.bytedance.lvpro.ttp.settings.toSettingsValue
import com.bytedance.news.common.settings.SettingsUpdateListener
import com.bytedance.news.common.settings.api.SettingsData

import java.util.concurrent.ConcurrentHashMap

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SettingsUpdateListenerProxy : SettingsUpdateListener {

  /**
   * Maps each listener to its dispatcher; registering the same listener again replaces its
   * dispatcher.
   */
  private val mListeners =
    ConcurrentHashMap<ISettingsUpdateListener, CoroutineContext>()

  var mCache: SettingsValues? = null


  override fun onSettingsUpdate(data: SettingsData) {
    val settingsValues = data.toSettingsValue()
    mCache = settingsValues
    notifyListeners()
  }

  fun onSettingsUpdate(data: SettingsValues) {
    mCache = data
    notifyListeners()
  }

  private fun notifyListeners() {
    mListeners.forEach { (t, u) ->
      CoroutineScope(u).launch {
        // Reads mCache when the coroutine runs, not when it is launched, so a listener may see a
        // newer value.
        t.onSettingsUpdate(mCache)
      }
    }
  }

  fun registerSettingsListener(listener: ISettingsUpdateListener, mainThread: Boolean) {
    val context = if (mainThread) Dispatchers.Main else Dispatchers.IO
    // The replay is launched before the listener joins the map, so a concurrent update may reach
    // it twice.
    mCache?.let { cache ->
      CoroutineScope(context).launch {
        listener.onSettingsUpdate(cache)
      }
    }

    mListeners[listener] = context
  }

  fun unregisterSettingsListener(listener: ISettingsUpdateListener) {
    mListeners.remove(listener)
  }

}
