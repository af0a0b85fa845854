/*
 * Starts PumbaaStart and installs a cert auth getter that grants cert_location the location data
 * type and cert_clipboard only clipboard. It then reads metadata through the wrapper's extension
 * functions on retrievers whose values come from ShadowMediaMetadataRetriever. The getter is
 * cleared in finally, so later tests see no auth info.
 */
package com.bytedance.pns.wrapper

import android.media.MediaMetadataRetriever
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.cert.token.TokenCert
import com.bytedance.bpea.core.BPEAManager
import com.bytedance.pns.wrapper.metadata.MediaMetadataRetrieverWrapper.Companion.getLocation
import com.bytedance.pns.wrapper.metadata.MediaMetadataRetrieverWrapper.Companion.getMimeType
import com.bytedance.pumbaa.PumbaaStart
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** 1.7: the PNS metadata wrappers read through the hook; a media file's location leaves only encrypted, behind a cert. */
@RunWith(RobolectricTestRunner::class)
class MetadataWrapperTest {

    /**
     * The shadow serves metadata by path, so values are registered for the path before
     * setDataSource binds this retriever to it.
     */
    private fun retriever(path: String, location: String) = MediaMetadataRetriever().apply {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_LOCATION, location)
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4")
        setDataSource(path)
    }

    @Test
    fun locationIsEncryptedForAnAuthorizedCertOnly() {
        PumbaaStart.start(RuntimeEnvironment.getApplication())
        val auth = JSONObject().put("cert_location", JSONObject().put("data_types", JSONArray().put("location")))
            .put("cert_clipboard", JSONObject().put("data_types", JSONArray().put("clipboard")))
        BPEAManager.setCertAuthInfoGetter { auth }
        try {
            val clip = retriever("/sdcard/clip.mp4", "+37.5090-127.0620/")
            assertEquals("video/mp4", clip.getMimeType())
            // Two strings come back, and neither contains the leading digits of either plain
            // coordinate, so the values are transformed before they are returned.
            val location = clip.getLocation(TokenCert.with("cert_location"))!!
            assertEquals(2, location.size)
            assertFalse(location.any { it.contains("37.509") || it.contains("127.062") })

            // Without a second sign there is no longitude to read.
            assertNull(retriever("/sdcard/other.mp4", "+37.5090/").getLocation(TokenCert.with("cert_location")))
            // cert_clipboard is known but lacks the location data type, so the read throws instead
            // of returning null.
            assertThrows(BPEAException::class.java) { clip.getLocation(TokenCert.with("cert_clipboard")) }
        } finally {
            BPEAManager.setCertAuthInfoGetter(null)
        }
    }
}
