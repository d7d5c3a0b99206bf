/*
 * Checks the manifest wiring: the application class is MyApp and the launcher intent opens
 * StartActivity. That activity shows the two link views and the agree and decline views, all
 * visible and clickable with their labels, and starts nothing on its own.
 */
package com.jalvifen.mydrum

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherShowsConsentScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(MyApp::class.java, app.javaClass)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(StartActivity::class.java.name, launch.component!!.className)
        val a = Robolectric.buildActivity(StartActivity::class.java, launch).setup().get()
        val texts = listOf(R.id.container, R.id.yisi, R.id.txfinsh, R.id.txfinsh2).map {
            val v = a.findViewById<TextView>(it)
            // isShown also requires every parent to be visible.
            assertEquals(true, v.isShown && v.hasOnClickListeners())
            v.text.toString()
        }
        assertEquals(listOf("《用户协议》", "《隐私政策》", "同意", "不同意"), texts)
        assertEquals(false, a.isFinishing)
        assertEquals(null, shadowOf(a).nextStartedActivity)
    }
}
