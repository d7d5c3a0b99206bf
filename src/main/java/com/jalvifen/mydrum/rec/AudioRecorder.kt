package com.jalvifen.mydrum.rec

import android.content.Context
import android.media.MediaRecorder

/**
 * Holds a MediaRecorder (MIC, MPEG_4, AAC) writing to path. Only stopping is offered; with no
 * recorder running, stopRecording does nothing.
 */
class AudioRecorder(private val path: String, private val context: Context) {
    private var mediaRecorder: MediaRecorder? = null

    fun stopRecording() {
        mediaRecorder?.apply {
            stop()
            release()
        }
        mediaRecorder = null
    }
}
