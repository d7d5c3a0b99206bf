/*
 * Robolectric test of SongActivity's list and player. Three asset songs get their lengths
 * registered with both the metadata retriever shadow and the media player shadow. The test then
 * checks each row's title, artist, duration and cover. It also checks that one MediaPlayer is
 * reused for every song, that clicking the playing row pauses and resumes it, that completion
 * moves on to the next song and stops after the last, and that the close button finishes the
 * activity.
 */
package com.jalvifen.mydrum.song

import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalvifen.mydrum.R
import com.jalvifen.mydrum.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class SongActivityTest {
    @Test
    fun listsSongsPlaysTogglesAndAdvancesToTheLast() {
        // the host knows each asset song's length by its place in the apk
        DataSource.setFileDescriptorTransform { _, offset -> "asset@$offset" }
        // Each song is registered twice: with the retriever by descriptor, offset and length, and
        // with the player by the AssetFileDescriptor. The list keeps the player keys so later
        // checks can compare them with player.dataSource.
        val songs = listOf("song_a.wav" to 3000, "song_b.wav" to 4000, "song_c.mp3" to 2926).map { (name, ms) ->
            val afd = RuntimeEnvironment.getApplication().assets.openFd("songs/$name")
            ShadowMediaMetadataRetriever.addMetadata(
                DataSource.toDataSource(afd.fileDescriptor, afd.startOffset, afd.length), METADATA_KEY_DURATION, "$ms")
            DataSource.toDataSource(afd).also { ShadowMediaPlayer.addMediaInfo(it, MediaInfo(ms, 0)) }
        }
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        val a = Robolectric.buildActivity(SongActivity::class.java).setup().get()
        // Only rows the RecyclerView has laid out are its children; the check below needs all
        // three.
        val rows = a.findViewById<RecyclerView>(R.id.recyclerViewRecords).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
        fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
        // Durations show as mm:ss with the seconds truncated, not rounded: 3000 ms gives 00:03,
        // and 2926 ms gives 00:02.
        assertEquals(listOf("song_a 未知艺术家 00:03", "song_b 未知艺术家 00:04", "song_c 未知艺术家 00:02"), rows.map {
            "${it.text(R.id.title_text_view)} ${it.text(R.id.artist_text_view)} ${it.text(R.id.duration_text_view)}" })
        // song_a has its own 96 px cover, the others get the 64 px default_cover.jpg
        assertEquals(listOf(96, 64, 64), rows.map { (it.findViewById<ImageView>(R.id.cover_image_view).drawable as BitmapDrawable).bitmap.width })

        // single() requires that the activity create exactly one player; every song below plays
        // through it.
        val player = players.single()
        rows[2].performClick(); idle()   // an mp3 song plays as well
        assertEquals(songs[2] to State.STARTED, player.dataSource to player.state)
        rows[0].performClick(); idle()
        assertEquals(songs[0] to State.STARTED, player.dataSource to player.state)
        // Clicking the row that is already playing pauses it, and a further click resumes it.
        rows[0].performClick()
        assertEquals(State.PAUSED, player.state)
        rows[0].performClick()
        assertEquals(State.STARTED, player.state)
        // 3100 ms is just past song_a's 3000 ms, so its completion has already fired.
        idle(3100)   // song_a completes, song_b starts
        assertEquals(songs[1] to State.STARTED, player.dataSource to player.state)
        idle(4100)   // song_b completes, song_c starts
        assertEquals(songs[2] to State.STARTED, player.dataSource to player.state)
        // 3000 ms exceeds song_c's 2926 ms; the player must stay on song_c rather than wrap back
        // to song_a.
        idle(3000)   // the last song completes and nothing follows
        assertEquals(songs[2] to State.PLAYBACK_COMPLETED, player.dataSource to player.state)

        a.findViewById<View>(R.id.bbtnclose).performClick()
        assertTrue(a.isFinishing)
    }
}
