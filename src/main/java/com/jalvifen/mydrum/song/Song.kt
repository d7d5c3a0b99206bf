package com.jalvifen.mydrum.song

/**
 * duration is already formatted for display; coverPath is a "file:///android_asset/..." path;
 * fileName is the song's asset name under songs/, with its extension.
 */
data class Song(
    val id: Int,
    val title: String,
    val fileName: String,
    val artist: String,
    val duration: String,
    val coverPath: String
)
