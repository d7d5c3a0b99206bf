/*
 * Builds the recording list once in onCreate from the app's external "recordings" folder and gives
 * the sorted files to a private adapter. Each tap goes to the activity's single AudioPlayer, which
 * is stopped when the activity is destroyed. Files added while the screen is open appear only
 * after the activity is created again.
 */
package com.jalvifen.mydrum.rec

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvifen.mydrum.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Lists the .m4a recordings in the "recordings" folder, newest first. Tapping a row plays it; the
 * row's play icon (ivPlayIcon) comes from the layout.
 */
class RecordListActivity : AppCompatActivity() {
    private val player = AudioPlayer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_list)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerViewRecords)
        val emptyView = findViewById<TextView>(R.id.emptyView)

        // getExternalFilesDir returns null when external storage is unavailable, and listFiles
        // returns null on error; either case falls back to an empty list, which shows emptyView.
        val records = getExternalFilesDir("recordings")
            ?.listFiles { file -> file.isFile && file.name.endsWith(".m4a") }
            ?.sortedByDescending { it.lastModified() }
            ?: emptyList()

        recyclerView.layoutManager = LinearLayoutManager(this)
        // The empty callback ignores the end of playback; playAudio stops any earlier file first,
        // so tapping another row switches tracks.
        recyclerView.adapter = RecordAdapter(records) { file ->
            player.playAudio(file.absolutePath) {}
        }
        emptyView.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the MediaPlayer so that playback does not outlive the screen.
        player.stopPlaying()
    }

    private class RecordAdapter(
        private val records: List<File>,
        private val onClick: (File) -> Unit
    ) : RecyclerView.Adapter<RecordAdapter.ViewHolder>() {
        /**
         * One formatter per adapter, used from onBindViewHolder on the main thread, since
         * SimpleDateFormat is not thread-safe.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvFileName: TextView = view.findViewById(R.id.tvFileName)
            val tvDate: TextView = view.findViewById(R.id.tvDate)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_record, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val file = records[position]
            holder.tvFileName.text = file.name
            // The device-locale form of the last-modified time that the list is sorted by.
            holder.tvDate.text = dateFormat.format(Date(file.lastModified()))
            holder.itemView.setOnClickListener { onClick(file) }
        }

        override fun getItemCount(): Int = records.size
    }
}
