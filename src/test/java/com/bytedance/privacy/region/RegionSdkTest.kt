/*
 * Exercises the region manager from a Robolectric start that gives it a provider reporting "US"
 * and a reporter that records (name, map) pairs. In name order, the tests check the initial region
 * from the local provider, the query methods before any change, a TTNet store-region notice that
 * moves the app to GB, and finally a region read from a CDN response header. Each test inherits
 * the region the previous one left.
 */
package com.bytedance.privacy.region

import android.util.Log
import com.bytedance.privacy.basics.ILogInject
import com.bytedance.privacy.basics.IReportInject
import com.bytedance.privacy.basics.Region
import com.bytedance.privacy.region.api.EventSceneEnum
import com.bytedance.privacy.region.api.IRegionObserver
import com.bytedance.privacy.region.api.IRegionProvider
import com.bytedance.privacy.region.api.RegionConfig
import com.bytedance.privacy.region.api.UpdateTypeEnum
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.GET
import com.bytedance.ttnet.cronet.CronetDataStorageAccess
import com.bytedance.ttnet.utils.RetrofitUtils
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Region SDK jobs on the state the app's start leaves (Robolectric: no SIM, locale en-US).
 * The SDK is a process-wide object, so the jobs run in order.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class RegionSdkTest {
    /**
     * Each test instance gets a new list; the reassignment in start makes the shared config report
     * into it.
     */
    private val events = mutableListOf<Pair<String, HashMap<String, Any?>?>>()

    interface CdnApi {
        @GET("/ping")
        fun ping(): Call<String>
    }

    @Before
    fun start() {
        // What the start does (attachBaseContext, then RegionSdkInit.init); a no-op once it ran.
        val app = RuntimeEnvironment.getApplication()
        RegionManager.preInitInAttachBaseContext(app)
        RegionManager.initRegion(
            RegionConfig.Builder().setAppId(1).setChannel("test").setOutBuild(false)
                .setReportInject(IReportInject { name, map -> events += name to map })
                .setLogInject(object : ILogInject {
                    override fun d(tag: String, msg: String) { Log.d(tag, msg) }
                    override fun i(tag: String, msg: String) { Log.i(tag, msg) }
                    override fun e(tag: String, msg: String) { Log.e(tag, msg) }
                    override fun e(tag: String, msg: String, throwable: Throwable) { Log.e(tag, msg, throwable) }
                })
                .setRegionProvider(object : IRegionProvider {
                    override fun getCarrierRegion() = ""
                    override fun getMccMnc() = ""
                    override fun getSysRegion() = "US"
                    override fun getAppRegion() = "US"
                })
                .build()
        )
        // initRegion only acts once per process, so its reporter still points at the first
        // instance's list unless it is reassigned here.
        RegionManager.config!!.report = IReportInject { name, map -> events += name to map }
    }

    @Test
    fun a_initialisesFromTheLocalRegion() {
        assertTrue(RegionManager.isInitialized())
        // The provider's "US" is stored lowercased, with "sys" as its source.
        assertEquals(Region("us", "sys"), RegionManager.getCurrentRegion())
    }

    @Test
    fun b_answersRegionQueries() {
        assertTrue(RegionManager.isUSTTPRegion())
        // No region change has happened yet in the process, so there is no previous region.
        assertEquals(Region.none, RegionManager.getLastRegion())
        assertNotNull(RegionManager.getRegionProvider())
    }

    @Test
    fun c_publishesTheStoreRegionFromTTNet() {
        val seen = mutableListOf<Triple<Region, Region, UpdateTypeEnum>>()
        RegionManager.addRegionObserver(object : IRegionObserver {
            override fun onRegionChanged(currentRegion: Region, lastRegion: Region, updateType: UpdateTypeEnum) {
                seen += Triple(currentRegion, lastRegion, updateType)
            }
        })
        // Stands in for TTNet announcing a new store region "GB" with source "uid".
        CronetDataStorageAccess.inst().notifyStoreRegionUpdated("GB", "uid")

        // Observers get exactly one call: current gb/uid, last us/sys, update type TTNET.
        assertEquals(listOf(Triple(Region("gb", "uid"), Region("us", "sys"), UpdateTypeEnum.TTNET)), seen)
        assertEquals(Region("gb", "uid"), RegionCache.getCurrentRegionSp())
        assertEquals(Region("gb", "uid"), RegionManager.getUidRegion())
        assertFalse(RegionManager.isUSTTPRegion())
        val event = events.last { it.first == "ttp_region_related" }.second!!
        assertEquals(EventSceneEnum.STORE_COUNTRY_CODE_CHANGED, event["ttp_region_event_scene"])
        // The event carries the region that was replaced, "us".
        assertEquals("us", event["last_region_str"])
    }

    @Test
    fun d_readsTheRegionFromACdnHeader() {
        // Sends an empty LOCAL update first; the assertion below then expects the region to come
        // from the response header.
        RegionManager.notifyRegionUpdate("", "", UpdateTypeEnum.LOCAL)
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("ok").addHeader("x-tt-app-cdn-region", "CA"))
            RetrofitUtils.createSsService(server.url("/").toString(), CdnApi::class.java).ping().execute()
        }
        // The header value "CA" becomes region "ca" with source "cdn".
        assertEquals(Region("ca", "cdn"), RegionManager.getCurrentRegion())
    }
}
