/*
 * Walks the Record button while the microphone permission is not held. The first press shows an
 * explanation dialog whose positive button requests RECORD_AUDIO with request code 1001. Each test
 * then delivers the result itself through onRequestPermissionsResult. A denial toasts and turns
 * the next press into a dialog that opens the app's details settings page. A grant toasts and
 * shows Stop and Cancel controls.
 */
package com.jalvifen.mydrum.rec

import android.Manifest
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.jalvifen.mydrum.byDescription
import com.jalvifen.mydrum.byText
import com.jalvifen.mydrum.drum2.MainActivity2
import com.jalvifen.mydrum.idle
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J6 without RECORD_AUDIO: first time, asked before, granted, denied. */
@RunWith(RobolectricTestRunner::class)
class RecordPermissionTest {
    private val mic = arrayOf(Manifest.permission.RECORD_AUDIO)

    /** Clicks Record, checks the dialog's title and presses its positive button, which must read [button]. */
    private fun MainActivity2.recordDialog(title: String, button: String) {
        window.decorView.byDescription("Record").performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // byText throws when no shown TextView has the title, so this line is the title check.
        dialog.window!!.decorView.byText(title)
        dialog.getButton(BUTTON_POSITIVE).apply { assertEquals(button, text) }.performClick()
        // Runs the main looper so whatever the button posted has happened before the caller
        // checks.
        idle()
    }

    private fun firstAsk(): MainActivity2 {
        val a = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        a.recordDialog("录音权限申请", "去授权")
        val req = shadowOf(a).lastRequestedPermission
        assertEquals(1001, req.requestCode)
        assertArrayEquals(mic, req.requestedPermissions)
        return a
    }

    @Test
    fun deniedToastsAndAskedBeforeOpensSettings() {
        val a = firstAsk()
        // The result is delivered by calling the callback directly with request code 1001.
        a.onRequestPermissionsResult(1001, mic, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("权限被拒绝，请去设置页手动开启", ShadowToast.getTextOfLatestToast())
        // After a denial, the same button leads to the settings dialog, not to another request.
        a.recordDialog("权限已被拒绝", "去设置")
        val settings = shadowOf(a).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.fromParts("package", a.packageName, null), settings.data)
        // The Record control is still offered after the denial.
        a.window.decorView.byDescription("Record")
    }

    @Test
    fun grantedToastsAndRecords() {
        val a = firstAsk()
        // The permission is granted in the shadow application first, so any check made after the
        // callback finds it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*mic)
        a.onRequestPermissionsResult(1001, mic, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("权限获取成功", ShadowToast.getTextOfLatestToast())
        a.window.decorView.byDescription("Stop")
        a.window.decorView.byDescription("Cancel")
    }
}
