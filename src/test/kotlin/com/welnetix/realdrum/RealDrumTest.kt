/*
 * Robolectric tests of the drum app's screens. They cover the consent dialog that StartActivity
 * shows until the user agrees, the headers of the agreement and privacy screens, and two pad
 * screens whose pads each restart their own sound. Before each test, every MediaPlayer data source
 * gets a 2000 ms length, and every player created is appended to players. Tests use that list to
 * find players by raw resource and check their state. tapPads checks that a tap releases the pad's
 * previous player and starts a fresh one. allReleasedOn destroys the screen and expects every
 * player ever created to be released.
 */
package com.welnetix.realdrum

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import com.jalvifen.mydrum.SplashActivity2
import com.jalvifen.mydrum.dialog.DialogFinshys
import com.jalvifen.mydrum.dialog.LinsActivity
import com.jalvifen.mydrum.dialog.YisiActivity
import com.jalvifen.mydrum.idle
import com.welnetix.realdrum.access.AccessActivity
import com.welnetix.realdrum.access.LinssActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RealDrumTest {
    /**
     * This list is fresh for each test, because JUnit builds a new test instance for every test
     * method.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    @Before
    fun everySoundIsTwoSeconds() {
        // MediaInfo(2000, 0) means a 2000 ms length and no preparation delay. It also applies to
        // the song path loaded later, which is why idle(2100) reaches completion there.
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(2000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call sees the next launch; it
     * gives null when nothing was started.
     */
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    @Test
    fun consentDialogOnFirstRunOnly() {
        val first = Robolectric.buildActivity(StartActivity::class.java).setup()
        val a = first.get()
        val dialog = ShadowDialog.getLatestDialog() as DialogFinshys
        // The width is checked on a new dialog that is never shown, so the shown-dialog count
        // stays at two later.
        assertEquals(WRAP_CONTENT, DialogFinshys(a).window!!.attributes.width)   // the height-only forms
        // Pressing back must not dismiss the consent dialog.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        fun tap(id: Int) = dialog.findViewById<View>(id).performClick()
        tap(R.id.container)
        assertEquals(LinsActivity::class.java.name, next(a))
        tap(R.id.yisi)
        assertEquals(YisiActivity::class.java.name, next(a))
        // The first decline only shows a toast warning; the second decline finishes the activity
        // without a second toast.
        tap(R.id.txfinsh2)
        assertEquals("亲您不同意，我们无法开展服务，再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        tap(R.id.txfinsh2)
        assertTrue(a.isFinishing)
        assertEquals(1, ShadowToast.shownToastCount())
        first.destroy()

        // Declining stored nothing, so the dialog appears again, and agreeing opens
        // SplashActivity2.
        val agree = Robolectric.buildActivity(StartActivity::class.java).setup()
        (ShadowDialog.getLatestDialog() as DialogFinshys).findViewById<View>(R.id.txfinsh).performClick()
        assertEquals(SplashActivity2::class.java.name, next(agree.get()))
        assertTrue(agree.get().isFinishing)
        agree.destroy()

        // After agreement, a launch goes straight to SplashActivity2; the two shown dialogs are
        // those of the first and second launches.
        val later = Robolectric.buildActivity(StartActivity::class.java).setup()
        assertEquals(SplashActivity2::class.java.name, next(later.get()))
        assertTrue(later.get().isFinishing)
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        later.destroy()
    }

    @Test
    fun agreementAndPrivacyHeaders() {
        for ((cls, title) in listOf(AccessActivity::class.java to "用户许可协议", LinssActivity::class.java to "隐私政策")) {
            val a: Activity = Robolectric.buildActivity(cls).setup().get()
            val seti = a.findViewById<TextView>(R.id.seti)
            // Each screen must show its own title in the sduent colour.
            assertEquals(title to a.getColor(R.color.sduent), seti.text.toString() to seti.currentTextColor)
            a.findViewById<View>(R.id.id_back).performClick()
            assertTrue(a.isFinishing)
        }
    }

    /** Taps pads [pad]1, [pad]2, ... in turn: its old player is released and a new one plays its own raw [sounds]. */
    private fun tapPads(a: Activity, pad: String, sounds: String) = sounds.split(" ").forEachIndexed { i, name ->
        val raw = a.resources.getIdentifier(name, "raw", a.packageName)
        // last() throws if no player for this sound exists yet, so every pad's player must already
        // exist before its first tap.
        val old = players.last { it.sourceResId == raw }
        // Pad ids are the prefix plus a 1-based index: img1 plays tom01, and img12 plays hi_hatc.
        a.findViewById<View>(a.resources.getIdentifier("$pad${i + 1}", "id", a.packageName)).performClick()
        // State.END is the shadow's state after release.
        assertEquals(State.END, old.state)
        assertEquals(raw to State.STARTED, players.last().sourceResId to players.last().state)
    }

    /**
     * Checks every player the test created, including those already released by taps.
     */
    private fun allReleasedOn(c: ActivityController<*>) = c.destroy().also { assertEquals(setOf(State.END), players.map { it.state }.toSet()) }

    @Test
    fun twelvePads() {
        val c = Robolectric.buildActivity(Spark_DrumDemoActivity2::class.java).setup()
        tapPads(c.get(), "img", "tom01 tom02 crash01 ride02 snare floor_tom clap hi_hato kick rim crash02 hi_hatc")
        allReleasedOn(c)
    }

    @Test
    fun sixteenPadsAndSong() {
        val c = Robolectric.buildActivity(Spark_DrumDemoActivity3::class.java).setup()
        val a = c.get()
        tapPads(a, "lbl", "acymbal1 acymbal2 aride1 aride2 atom1 atom2 atom3 ahhatpedal apercussion2 apercussion1 " +
            "ahhatopen ahhatclose akick1 akick2 asnare1 asnare2")
        // The checks below hold only if the first player created is the song player, with the pad
        // players coming after it.
        val song = players.first()
        val play = a.findViewById<ImageView>(R.id.play_song)
        fun state() = song.state to shadowOf(play.drawable).createdFromResId
        // Delivers a result with request code 0, as if a song had been picked, then lets queued
        // work run.
        fun load() = shadowOf(a).callOnActivityResult(0, Activity.RESULT_OK, Intent().putExtra("song_uri", "/sdcard/song.mp3")).also { idle() }
        play.performClick()   // no song yet
        assertEquals(State.IDLE to R.drawable.ic_play, state())
        load()
        play.performClick()
        assertEquals(State.STARTED to R.drawable.ic_pause, state())
        play.performClick()
        assertEquals(State.PAUSED to R.drawable.ic_play, state())
        play.performClick()
        // Clicking load_song while a song is playing stops it before any new song is picked.
        a.findViewById<View>(R.id.load_song).performClick()
        assertEquals(State.STOPPED to R.drawable.ic_play, state())
        play.performClick()   // a stopped song must be loaded again
        assertEquals(State.STOPPED to R.drawable.ic_play, state())
        load()
        play.performClick()
        idle(2100)   // completion resets the icon and the song must be loaded again
        play.performClick()
        assertEquals(State.PLAYBACK_COMPLETED to R.drawable.ic_play, state())
        load()
        play.performClick()
        // An error from the player must reset the icon to play.
        song.invokeErrorListener(1, 0)
        assertEquals(R.drawable.ic_play, state().second)
        a.findViewById<View>(R.id.back3).performClick()
        assertTrue(a.isFinishing)
        allReleasedOn(c)
    }
}
