package com.jalvifen.mydrum.song

/**
 * duration is already formatted for display; coverPath is a "file:///android_asset/..." path.
 */
data class Song(
    val id: Int,
    val title: String,
    val artist: String,
    val duration: String,
    val coverPath: String
)
