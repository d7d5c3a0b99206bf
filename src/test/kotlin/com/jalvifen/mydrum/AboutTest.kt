package com.jalvifen.mydrum

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import com.jalvifen.mydrum.abute.AbuteActivity
import com.jalvifen.mydrum.dialog.FeedbackActivity
import com.jalvifen.mydrum.dialog.LinsActivity
import com.jalvifen.mydrum.dialog.YisiActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    /**
     * setup() runs create, start and resume, so the views exist and can take clicks.
     */
    private fun open() = Robolectric.buildActivity(AbuteActivity::class.java).setup().get()

    @Test
    fun cardsOpenPagesAndCloseFinishes() {   // J8
        val a = open()
        for ((id, cls) in listOf(R.id.lins to LinsActivity::class.java, R.id.yissto to YisiActivity::class.java,
            R.id.fankui to FeedbackActivity::class.java)) {
            a.findViewById<View>(id).performClick()
            // nextStartedActivity removes the intent it returns, so each loop pass sees only the
            // start its own click caused.
            assertEquals(cls.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
        a.findViewById<View>(R.id.abuteclose).performClick()
        assertEquals(true, a.isFinishing)
    }

    @Test
    fun rateOpensMarketOnlyWhenSomeAppHandlesIt() {
        val a = open()
        a.findViewById<View>(R.id.pingja).performClick()
        // No activity is registered for a market VIEW intent yet, so the click must start nothing.
        assertEquals(null, shadowOf(a).nextStartedActivity)

        val store = ComponentName("com.example.store", "com.example.store.Details")
        val pm = shadowOf(a.packageManager)
        pm.addActivityIfNotPresent(store)
        // Registers a store activity with a DEFAULT-category VIEW filter for the market scheme, so
        // the same click now resolves.
        pm.addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("market") })
        a.findViewById<View>(R.id.pingja).performClick()
        val market = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=com.jalvifen.mydrum", market.dataString)
    }
}
