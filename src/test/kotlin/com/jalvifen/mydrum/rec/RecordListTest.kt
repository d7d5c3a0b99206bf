/*
 * Opens the take list from the drum screen's Play/Stop button and builds it twice from the same
 * intent. The first build has an empty recordings folder. The second has two .m4a files and one
 * other file, written between the builds, so the list reflects the folder's contents when it is
 * built. Clicking each row is then checked against the players' data sources and end states.
 */
package com.jalvifen.mydrum.rec

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalvifen.mydrum.R
import com.jalvifen.mydrum.byDescription
import com.jalvifen.mydrum.drum2.MainActivity2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer.State.END
import org.robolectric.shadows.ShadowMediaPlayer.State.STARTED
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** J7: Play/Stop opens the list of takes; empty shows emptyView; rows newest first; a tap plays, the next tap stops it. */
@RunWith(RobolectricTestRunner::class)
class RecordListTest {
    @Test
    fun listsTakesNewestFirstAndPlaysATap() {
        val main = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        main.window.decorView.byDescription("Play/Stop").performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(RecordListActivity::class.java.name, intent.component!!.className)
        fun open(): Pair<View, RecyclerView> = Robolectric.buildActivity(RecordListActivity::class.java, intent).setup().get()
            .run { findViewById<View>(R.id.emptyView) to findViewById(R.id.recyclerViewRecords) }

        val (empty, none) = open()
        // The empty view shows, and the adapter has no rows.
        assertEquals(true to 0, empty.isShown to none.adapter!!.itemCount)

        val dir = main.getExternalFilesDir("recordings")!!
        val old = File(dir, "REC_20240101_100000.m4a").apply { writeText("a"); setLastModified(1_700_000_000_000) }
        val new = File(dir, "REC_20240102_100000.m4a").apply { writeText("b"); setLastModified(1_700_000_100_000) }
        // A file without the .m4a extension in the same folder must not appear as a row.
        File(dir, "notes.txt").writeText("not a take")
        val players = playable(old, new)
        val (emptyNow, list) = open()
        assertEquals(false, emptyNow.isShown)
        // Uses the default locale and time zone to format dates as the rows are expected to show
        // them.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // Rows are read from the laid-out children. Newest comes first, and the later timestamp is
        // 100 s after the earlier one.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf(new, old).map { listOf(it.name, date.format(Date(it.lastModified()))) },
            rows.map { row -> listOf(R.id.tvFileName, R.id.tvDate).map { row.findViewById<TextView>(it).text.toString() } })

        // Tapping the older row after the newer one leaves the newer take's player in END and the
        // older one STARTED, so only the last tapped take keeps playing.
        rows.forEach { it.performClick() }
        assertEquals(listOf(new, old).map { DataSource.toDataSource(it.absolutePath) }, players.map { it.dataSource })
        assertEquals(listOf(END, STARTED), players.map { it.state })
    }
}
