/*
 * Drives the first-run consent screen under Robolectric. The two link views open the agreement and
 * privacy pages. Agreeing stores two first-run flags, starts the ad SDK and forwards to
 * SplashActivity2, while declining needs a second press within two seconds to close. The SDK's
 * started flag is static, so resetAds clears it by reflection before each test. The application is
 * registered with EventBus during the flow, so unregisterApp removes it afterwards. The first test
 * also builds a second MyApp over the same context to show that stored consent alone starts the
 * SDK in onCreate.
 */
package com.jalvifen.mydrum

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import com.jalvifen.mydrum.dialog.LinsActivity
import com.jalvifen.mydrum.dialog.SharedPreferencesUtil
import com.jalvifen.mydrum.dialog.YisiActivity
import com.qq.e.comm.managers.GDTAdSdk
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Writes the static started field by reflection when a value is given, then reads the state
     * back through isStarted, so one helper both resets and queries it.
     */
    private fun adsStarted(value: Boolean? = null): Boolean {   // the stand-in's flag lives across tests
        val f = GDTAdSdk::class.java.getDeclaredField("started").apply { isAccessible = true }
        if (value != null) f.setBoolean(null, value)
        return GDTAdSdk.isStarted()
    }
    private fun start() = Robolectric.buildActivity(StartActivity::class.java).setup().get()
    /**
     * Gives the class name of the activity last asked for, or null when none was.
     * nextStartedActivity takes the intent off the queue, so each call sees the next one.
     */
    private fun next(a: StartActivity) = shadowOf(a).nextStartedActivity?.component?.className

    @Before fun resetAds() { adsStarted(false) }
    @After fun unregisterApp() { EventBus.getDefault().unregister(app) }

    @Test
    fun firstRunPagesThenAgreeThenLaterLaunchAndNewProcess() {   // J1
        val a = start()
        a.findViewById<View>(R.id.container).performClick()
        assertEquals(LinsActivity::class.java.name, next(a))
        a.findViewById<View>(R.id.yisi).performClick()
        assertEquals(YisiActivity::class.java.name, next(a))
        assertEquals(true, EventBus.getDefault().isRegistered(app))
        assertEquals(false, adsStarted())
        a.findViewById<View>(R.id.txfinsh).performClick()
        // The defaults passed are the opposite of the expected values, so each check fails if the
        // key was never written.
        assertEquals(false, SharedPreferencesUtil.getBoolean(app, "first_open", true))
        assertEquals(true, SharedPreferencesUtil.getBoolean(app, "first_open2", false))
        assertEquals(true, adsStarted())   // MyApp got "STAR"
        assertEquals(SplashActivity2::class.java.name, next(a))
        assertEquals(true, a.isFinishing)

        // With consent stored, a second launch finishes at once and forwards straight to the
        // splash screen.
        val later = start()
        assertEquals(true, later.isFinishing)
        assertEquals(SplashActivity2::class.java.name, next(later))

        adsStarted(false)   // a new process: a fresh MyApp over the stored consent
        val fresh = MyApp()
        // attachBaseContext is protected, so reflection gives the new MyApp the running
        // application's base context before onCreate runs. Its preferences hold the consent stored
        // above.
        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
            .apply { isAccessible = true }.invoke(fresh, app.baseContext)
        fresh.onCreate()
        // Unregistering the fresh app keeps it out of EventBus for later tests, since @After only
        // unregisters the test application.
        EventBus.getDefault().unregister(fresh)
        assertEquals(true, adsStarted())
    }

    @Test
    fun declineToastsThenFinishesOnlyWithinTwoSeconds() {
        val a = start()
        val decline = a.findViewById<View>(R.id.txfinsh2)
        val msg = "亲您不同意，我们无法开展服务，再按一次退出程序"
        decline.performClick()
        assertEquals(msg, ShadowToast.getTextOfLatestToast())
        Thread.sleep(2100)   // the screen reads the wall clock, which idle(ms) does not move
        ShadowToast.reset()
        decline.performClick()   // later than 2 s: toasts again
        assertEquals(msg, ShadowToast.getTextOfLatestToast())
        assertEquals(false, a.isFinishing)
        // This click comes right after the previous one, inside the two-second window, so the
        // screen finishes without starting an activity or the ads.
        decline.performClick()   // within 2 s: finishes
        assertEquals(true, a.isFinishing)
        assertEquals(null, next(a))
        assertEquals(false, adsStarted())
    }
}
