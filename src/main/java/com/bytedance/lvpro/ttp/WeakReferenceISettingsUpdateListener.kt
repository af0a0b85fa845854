/*
 * The final onSettingsUpdate looks up the target and passes it to the subclass's two-argument
 * hook. A registered listener therefore does not keep its target alive.
 */
package com.bytedance.lvpro.ttp

import com.bytedance.lvpro.ttp.settings.ISettingsUpdateListener
import com.bytedance.lvpro.ttp.settings.SettingsValues
import java.lang.ref.WeakReference

/**
 * 以弱引用持有目标对象，回调时目标对象已被回收则不再分发
 */
internal abstract class WeakReferenceISettingsUpdateListener<T>(obj: T) : ISettingsUpdateListener {

    private val weakReference = WeakReference(obj)

    final override fun onSettingsUpdate(settingsData: SettingsValues?) {
        // The target is read into a local once, so the null check and the call see the same
        // object.
        val obj = weakReference.get()
        if (obj != null) {
            onSettingsUpdate(obj, settingsData)
        }
    }

    abstract fun onSettingsUpdate(obj: T, settingsData: SettingsValues?)

}
