/*
 * Drives the host's entry object. It sets the delegate, activates with state ENABLE and keeps the
 * strategy that the callback passes, then sends a network request that must come back allowed.
 * Activating again with DISABLE_SDK turns the interceptor off, and after that the same request
 * yields null instead of a response.
 */
package com.jalnemex.core

import com.jalnemex.core.adapter.TTKNetworkRequest
import com.jalnemex.core.adapter.TTKOrbuContext
import com.jalnemex.core.api.ITTKOrbusActiveCallback
import com.jalnemex.core.impl.TTPOrbuDelegate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The host's entry: the wrapper activates the SDK, calls the host back and answers its requests. */
@RunWith(RobolectricTestRunner::class)
class TTKOrbuHostTest {

    @Test
    fun activatesThroughTheWrapperAndAnswersTheHost() {
        // Set first, so the wrapper calls below run with this delegate in place.
        TTKOrbu.setDelegate(TTPOrbuDelegate())
        val context = TTKOrbuContext("US", "1001", "2002", "COLD_BOOT", RuntimeEnvironment.getApplication(), JSONObject(), JSONObject(), 0)
        TTKOrbu.activeOrbu(context, "ENABLE", object : ITTKOrbusActiveCallback {
            override fun onActiveCallback(strategy: Int) {
                // Stores the strategy in the test's field, which is read right after activeOrbu
                // returns; the check assumes the callback ran during that call.
                this@TTKOrbuHostTest.strategy = strategy
            }
        })
        // Any strategy of 2 or more passes; 0, the field's starting value, means the callback
        // never ran.
        assertTrue(strategy >= 2)
        assertEquals("ENABLE", TTKOrbu.getCurOrbuState())

        // The !! turns a null response into an immediate NullPointerException, while the disabled
        // case below expects exactly null.
        val response = TTKOrbu.shouldInterceptTTKRequest(
            TTKNetworkRequest("https://cdn.example/a.js", "GET", null, null, mutableMapOf("x-tt-dataflow-id" to "4096"))
        )!!
        assertEquals(0, response.statusCode)
        // Status code 0 with block false means the request went through.
        assertFalse(response.block)

        // The host disables the SDK: its requests are no longer intercepted.
        TTKOrbu.activeOrbu(context, "DISABLE_SDK", object : ITTKOrbusActiveCallback {
            override fun onActiveCallback(strategy: Int) {}
        })
        assertFalse(TTKOrbu.enableInterceptor())
        // null means the interceptor no longer handles the request.
        assertNull(TTKOrbu.shouldInterceptTTKRequest(
            TTKNetworkRequest("https://cdn.example/a.js", "GET", null, null, mutableMapOf("x-tt-dataflow-id" to "4096"))
        ))
    }

    /**
     * Declared after the test but set when the test class is constructed, before any test runs.
     */
    private var strategy = 0
}
