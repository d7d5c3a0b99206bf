/*
 * Binds each Song in songList to an item_song row: title, artist, the preformatted duration, and a
 * cover loaded from assets. A tap hands that row's Song to onClick.
 */
package com.jalvifen.mydrum.song

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalvifen.mydrum.R
import com.jalvifen.mydrum.util.showAsset

class SongAdapter(
    val songList: List<Song>,
    private val onClick: (Song) -> Unit
) : RecyclerView.Adapter<SongAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val coverImageView: ImageView = view.findViewById(R.id.cover_image_view)
        val titleTextView: TextView = view.findViewById(R.id.title_text_view)
        val artistTextView: TextView = view.findViewById(R.id.artist_text_view)
        val durationTextView: TextView = view.findViewById(R.id.duration_text_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_song, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView passes only positions below getItemCount, which is songList's size.
        val song = songList[position]
        holder.titleTextView.text = song.title
        holder.artistTextView.text = song.artist
        holder.durationTextView.text = song.duration

        // coverPath is "file:///android_asset/<name>"; a missing cover is logged and left empty.
        holder.coverImageView.showAsset(song.coverPath.removePrefix("file:///android_asset/"), "SongAdapter")
        // A new listener is set on every bind, so a recycled row reports the song it shows now,
        // not the one it first showed.
        holder.itemView.setOnClickListener { onClick(song) }
    }

    override fun getItemCount(): Int = songList.size
}
