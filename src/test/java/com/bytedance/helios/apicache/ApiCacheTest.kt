/*
 * Imitates the code a static hook weaves around Settings.Secure.getString and checks that a
 * registered cache serves repeated android_id reads while other keys pass through. hookedGetString
 * asks the hook first. If the hook intercepts, its value is returned and postInvoke is told the
 * call did not run; otherwise the real read runs and its value goes to postInvoke. The test writes
 * values, reads them, changes them and reads again: android_id keeps its first value and
 * bluetooth_name shows the new one.
 */
package com.bytedance.helios.apicache

import android.content.ContentResolver
import android.provider.Settings
import com.bytedance.helios.cache.filter.FilterFactory
import com.bytedance.helios.cache.store.StoreFactory
import com.bytedance.helios.cache.strategy.CacheInForegroundStrategy
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * With a cache registered for Settings.Secure.getString (id 102004, android_id only), the
 * hooked read runs once; later reads get the cached id from the hook, other keys always run.
 */
@RunWith(RobolectricTestRunner::class)
class ApiCacheTest {

    /** The call as the static hook weaves it around Settings.Secure.getString. */
    private fun hookedGetString(resolver: ContentResolver, key: String): String? {
        val hook = HeliosApiHook()
        val params = arrayOf<Any?>(resolver, key)
        // The descriptor is the JVM signature of getString(ContentResolver, String).
        val extra = ExtraInfo(false, "(Landroid/content/ContentResolver;Ljava/lang/String;)Ljava/lang/String;", "test")
        val result = hook.preInvoke(102004, "android/provider/Settings\$Secure", "getString", Settings.Secure::class.java,
            params, "java.lang.String", extra)
        // An intercepted call skips the real read, and the false last argument records that it did
        // not run.
        if (result.isIntercept) {
            hook.postInvoke(null, 102004, "android/provider/Settings\$Secure", "getString", Settings.Secure::class.java, params, extra, false)
            return result.returnValue as String?
        }
        val value = Settings.Secure.getString(resolver, key)
        // The true argument marks a real read, whose value the cache can keep.
        hook.postInvoke(value, 102004, "android/provider/Settings\$Secure", "getString", Settings.Secure::class.java, params, extra, true)
        return value
    }

    @Test
    fun androidIdIsServedFromTheCache() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // The filter limits caching to the android_id key. The map store and the foreground
        // strategy are what this test registers for id 102004.
        CacheEnv.registerCache(102004, StoreFactory.getStore("map"), CacheInForegroundStrategy(),
            parametersFilter = FilterFactory.getFilter("android_id"))
        try {
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "first-id")
            Settings.Secure.putString(resolver, "bluetooth_name", "first-name")
            // The first read of each key runs for real, and for android_id it fills the cache.
            assertEquals("first-id", hookedGetString(resolver, Settings.Secure.ANDROID_ID))
            assertEquals("first-name", hookedGetString(resolver, "bluetooth_name"))

            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "second-id")
            Settings.Secure.putString(resolver, "bluetooth_name", "second-name")
            assertEquals("first-id", hookedGetString(resolver, Settings.Secure.ANDROID_ID))
            assertEquals("second-name", hookedGetString(resolver, "bluetooth_name"))
        } finally {
            // Unregistering keeps this cache from reaching other tests.
            CacheEnv.unregisterCache(102004)
        }
    }
}
