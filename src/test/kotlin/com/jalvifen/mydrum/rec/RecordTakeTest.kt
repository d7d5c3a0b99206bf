/*
 * Robolectric tests of the recording bar on MainActivity2, with RECORD_AUDIO granted. Each Record
 * click must leave one MediaRecorder recording. Stop must release it and keep the file, and Cancel
 * must release it, play the file once through a MediaPlayer and then delete it. playable makes
 * that playback observable by registering the file with the MediaPlayer shadow and collecting the
 * players created afterwards. FailingRecorder makes prepare or stop throw on demand, to check that
 * a failed start, a failed stop and leaving the screen all release the recorder. Its switch and
 * its list of recorders live in a companion shared by every recorder a test creates.
 */
package com.jalvifen.mydrum.rec

import android.Manifest
import android.media.MediaRecorder
import android.view.ViewGroup
import com.jalvifen.mydrum.all
import com.jalvifen.mydrum.byDescription
import com.jalvifen.mydrum.field
import com.jalvifen.mydrum.drum2.MainActivity2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowMediaRecorder.STATE_RECORDING
import org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Registers [files] as playable by the host's MediaPlayer; the list fills with the players created from now on. */
fun playable(vararg files: File): List<ShadowMediaPlayer> {
    // MediaInfo(1000, 0) gives each file a 1000 ms length and no preparation delay; the shadow
    // rejects a data source that has no such entry.
    files.forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.absolutePath), ShadowMediaPlayer.MediaInfo(1000, 0)) }
    // Only players created after this call are collected, so it must run before the action that
    // creates the player.
    return mutableListOf<ShadowMediaPlayer>().also { list -> ShadowMediaPlayer.setCreateListener { _, p -> list += p } }
}

/** The host's recorder never fails; a device's throws from prepare when the microphone is busy and from stop right after start. */
@Implements(MediaRecorder::class)
class FailingRecorder : ShadowMediaRecorder() {
    /**
     * Every instance adds itself, so a test can fetch the recorder that an action created.
     */
    init { made += this }
    @Implementation override fun prepare() { if (fail == "prepare") throw IllegalStateException(fail); super.prepare() }
    @Implementation override fun stop() { if (fail == "stop") throw IllegalStateException(fail); super.stop() }
    /**
     * fail names the method that throws; any other value, including the default, makes neither
     * throw.
     */
    companion object { var fail = ""; val made = mutableListOf<ShadowMediaRecorder>() }
}

/** J6 with the permission: Record, then Stop keeps the take; Record, then Cancel plays the take and deletes it. */
@RunWith(RobolectricTestRunner::class)
class RecordTakeTest {
    @Test
    fun stopKeepsTheTakeAndCancelPlaysThenDeletesIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val a = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        val bar = a.window.decorView
        fun record(): Pair<ShadowMediaRecorder, File> {
            bar.byDescription("Record").performClick()
            // The recorder is read from the activity's field named mediaRecorder, so the test
            // depends on that name.
            val rec = shadowOf(a.field<MediaRecorder>("mediaRecorder"))
            assertEquals(STATE_RECORDING, rec.state)
            return rec to File(rec.outputPath).apply { writeText("take") } // the host's recorder writes nothing
        }

        val (rec, take) = record()
        assertEquals(a.getExternalFilesDir("recordings"), take.parentFile)
        // The name must be REC_, then eight digits, an underscore, six digits and .m4a.
        assertTrue(take.name, take.name.matches(Regex("REC_\\d{8}_\\d{6}\\.m4a")))
        val stop = bar.byDescription("Stop")
        val row = stop.parent as ViewGroup
        // Cancel must be the first child and Stop the third child of one parent, with the glowing
        // circle between them.
        assertEquals(listOf(bar.byDescription("Cancel"), stop), listOf(row.getChildAt(0), row.getChildAt(2)))
        assertTrue(row.getChildAt(1) is GlowingCircleView)
        stop.performClick()
        assertEquals(STATE_RELEASED, rec.state)
        assertTrue(take.exists())
        // Stop removes both the circle and the Stop button.
        assertFalse(bar.all().any { it is GlowingCircleView || it.contentDescription == "Stop" })
        bar.byDescription("Record")

        val (rec2, take2) = record()
        // Registered only after the take exists, so the list holds just the player that Cancel
        // creates; single() fails if Cancel makes none or several.
        val players = playable(take2)
        bar.byDescription("Cancel").performClick()
        assertEquals(STATE_RELEASED, rec2.state)
        assertEquals(DataSource.toDataSource(take2.absolutePath), players.single().dataSource)
        assertFalse(take2.exists())
        assertFalse(bar.all().any { it.contentDescription == "Stop" })
        bar.byDescription("Record")
    }

    @Test
    @Config(shadows = [FailingRecorder::class])
    fun aFailedStartOrStopAndLeavingTheScreenFreeTheRecorder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val screen = Robolectric.buildActivity(MainActivity2::class.java).setup()
        val bar = screen.get().window.decorView
        // Clears the list and sets the switch before clicking, so single() both returns this
        // click's recorder and proves that exactly one was made.
        fun record(fail: String) = FailingRecorder.made.run { clear(); FailingRecorder.fail = fail; bar.byDescription("Record").performClick(); single() }

        // Even when prepare throws, the recorder must end up released and no Stop button may
        // appear.
        val busy = record("prepare")
        assertEquals(STATE_RELEASED, busy.state)
        assertFalse(bar.all().any { it.contentDescription == "Stop" })
        val early = record("stop")
        bar.byDescription("Stop").performClick()
        assertEquals(STATE_RELEASED, early.state)
        assertFalse(bar.all().any { it.contentDescription == "Stop" })
        val running = record("")
        // Leaving the screen in the middle of a take must release the recorder.
        screen.pause().stop().destroy()
        assertEquals(STATE_RELEASED, running.state)
    }
}
