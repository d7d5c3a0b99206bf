package com.jalvifen.mydrum.rec

import android.media.MediaPlayer
import android.util.Log
import java.io.File

/**
 * Plays one audio file at a time; starting a new one stops the previous.
 */
class AudioPlayer {
    private var mediaPlayer: MediaPlayer? = null

    /**
     * A missing file is logged and nothing plays. onComplete runs when playback reaches the end.
     */
    fun playAudio(path: String, onComplete: () -> Unit) {
        stopPlaying()
        if (!File(path).exists()) {
            Log.e("AudioPlayer", "Audio file not found: $path")
            return
        }
        mediaPlayer = MediaPlayer().apply {
            setDataSource(path)
            setOnCompletionListener {
                stopPlaying()
                onComplete()
            }
            prepare()
            start()
        }
    }

    fun stopPlaying() {
        mediaPlayer?.apply {
            if (isPlaying) {
                stop()
            }
            release()
        }
        mediaPlayer = null
    }
}
