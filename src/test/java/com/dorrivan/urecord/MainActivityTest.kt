/*
 * Robolectric tests of the ways MainActivity can start: without the overlay permission, without
 * the camera permission, with both granted and a position from another app, and with a media
 * projection request. Each test launches the activity through setup(), then answers the dialog,
 * permission prompt or result the activity produced. It then checks which service intent was
 * started and whether the activity finished.
 */
package com.dorrivan.urecord

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings

// MainActivity's starts.
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup() runs create, start and resume, so the activity's permission checks and starts have
     * already happened when it returns.
     */
    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    @Test
    fun overlayRefusedShowsNoticeAndGoStartsServiceOnceGranted() {
        ShadowSettings.setCanDrawOverlays(false)
        val activity = launch()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(app.getText(R.string.float_permission), shadowOf(dialog).message)
        assertNull(shadowOf(app).nextStartedService)

        // The notice's positive button opens the overlay permission screen for a result.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.action)
        ShadowSettings.setCanDrawOverlays(true)
        // Granting the overlay before the result arrives is what lets the service start.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null)
        val service = shadowOf(app).nextStartedService
        assertEquals("com.dorrivan.APP", service.action)
        // A plain launch carries no position, so the service opens the main bar.
        assertNull(service.getParcelableExtra<ViewPosition>("FROMOUTSIDESTART"))
    }

    @Test
    fun overlayGrantedWithoutCameraAsksForCameraAndStartsServiceOnceGranted() {
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        launch()
        assertNull(shadowOf(app).nextStartedService)
        val asked = shadowOf(app).nextStartedActivity
        // Either class name is accepted, since the camera prompt runs in a helper activity of the
        // utility library.
        assertTrue(asked.component!!.className.contains("PermissionActivity") || asked.component!!.className.contains("UtilsTransActivity"))

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The prompt activity is built from the started intent, so its own request can be answered
        // with a grant.
        val prompt = Robolectric.buildActivity(Class.forName(asked.component!!.className) as Class<Activity>, asked).setup().get()
        val request = shadowOf(prompt).lastRequestedPermission
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("com.dorrivan.APP", shadowOf(app).nextStartedService.action)
    }

    @Test
    fun grantedStartsServiceWithPositionAndFinishes() {
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // A position from another app; the same object must reach the service's FROMOUTSIDESTART
        // extra unchanged.
        val pos = ViewPosition("other.app", 10, 20, 30, 40)
        val activity = launch(Intent(app, MainActivity::class.java).putExtra("FROMOUTSIDESTART", pos))
        val service = shadowOf(app).nextStartedService
        assertEquals(URecordService::class.java.name, service.component!!.className)
        assertEquals("com.dorrivan.APP", service.action)
        assertEquals(pos, service.getParcelableExtra<ViewPosition>("FROMOUTSIDESTART"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun projectionRequestWaitsForRecordContract() {
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = launch(Intent(app, MainActivity::class.java).putExtra("URECORD_REQUEST_MP", true))
        // A projection request starts the service with the com.other.APP action, not
        // com.dorrivan.APP.
        assertEquals("com.other.APP", shadowOf(app).nextStartedService.action)
        val request = shadowOf(activity).nextStartedActivityForResult
        // The activity stays open until the projection result comes back.
        assertFalse(activity.isFinishing)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        // A cancelled request leaves no media projection on the service.
        assertNull(URecordService.mediaProjection)
        assertTrue(activity.isFinishing)
    }
}
