/*
 * Sends a camera permission request through the pop-up service and drives the activity lifecycle
 * the way a system dialog opening and closing would, recording the callbacks. After the request,
 * the activity pauses and the main looper advances 600 ms, which is expected to give one show
 * event. Granting the permission, resuming and delivering a granted result is expected to give a
 * dismiss with Approve. Request code 7 ties the result to the request.
 */
package com.bytedance.helios.apimonitor.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import com.bytedance.pumbaa.common.business.AppStatusMonitor
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.Executors

/**
 * A permission request whose activity pauses while the request is open is reported as the
 * system dialog showing; the result that grants the permission reports it closed with Approve.
 */
@RunWith(RobolectricTestRunner::class)
class PermissionPopUpTest {

    @Test
    fun permissionDialogIsDetectedAndItsAnswerReported() {
        val app = RuntimeEnvironment.getApplication()
        // Set up before the activity exists, since the pause below is what marks the dialog as
        // showing.
        AppStatusMonitor.initialize(app, Executors.newSingleThreadExecutor())
        val events = mutableListOf<String>()
        ServiceManager.get().getService(IPermissionPopUpService::class.java).registerCallback(object : PermissionPopUpCallback {
            override fun onPermissionPopUpShow(activity: Activity, permissions: Array<String>) {
                events.add("show ${permissions.toList()}")
            }

            override fun onPermissionPopUpDismiss(activity: Activity, permissions: Array<String>, grants: IntArray, grantAction: GrantAction) {
                events.add("dismiss $grantAction")
            }
        })
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        val permissions = arrayOf(Manifest.permission.CAMERA)

        PermissionPopUpService.onRequestPermission(activity, permissions, 7)
        controller.pause()
        // Runs the main-looper work due within the next 600 ms, so the show callback can fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(listOf("show [${Manifest.permission.CAMERA}]"), events)

        // Real time also passes between the show and the answer.
        Thread.sleep(250)
        // The shadow app grants the permission so the system state matches the granted result
        // delivered below.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        controller.resume()
        // Uses the same request code 7 and the same permissions as the request.
        PermissionPopUpService.onRequestPermissionsResult(activity, 7, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("dismiss Approve", events.last())
    }
}
