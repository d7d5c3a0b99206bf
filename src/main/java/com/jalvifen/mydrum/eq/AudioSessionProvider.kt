/*
 * Creates one AudioTrack whose audio session hosts an equalizer, bass boost and virtualizer, and
 * keeps that track playing silence on a background thread so the session stays active while the
 * effects are attached to it. initGlobalAudioEffects must run first, and it returns early while a
 * session id is held, so repeat calls reuse the same track and effects. The other methods act only
 * on effects that exist; applyEqualizerSettings logs an error when there is no equalizer, and the
 * strength setters do nothing. release stops the track, which ends the silence loop, frees the
 * effects and resets the session id so setup can run again.
 */
package com.jalvifen.mydrum.eq

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.Virtualizer
import android.util.Log

/**
 * 音频效果管理类，负责初始化和管理音频会话效果
 */
object AudioSessionProvider {
    private const val TAG = "AudioSessionProv"

    var audioSessionId: Int = 0
        private set

    var equalizer: Equalizer? = null
    var bassBoost: BassBoost? = null
    var virtualizer: Virtualizer? = null

    private var keepAliveTrack: AudioTrack? = null

    /**
     * 初始化全局音频效果
     */
    fun initGlobalAudioEffects() {
        // A non-zero id means setup has already run; release() sets it back to 0.
        if (audioSessionId != 0) return

        val sampleRate = 44100
        val channelConfig = AudioFormat.CHANNEL_OUT_STEREO
        val audioFormat = AudioFormat.ENCODING_PCM_16BIT
        // The silence buffer written by the background thread uses this same byte count.
        val bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat)

        keepAliveTrack = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setEncoding(audioFormat)
                    .setSampleRate(sampleRate)
                    .setChannelMask(channelConfig)
                    .build()
            )
            .setBufferSizeInBytes(bufferSize)
            .setTransferMode(AudioTrack.MODE_STREAM)
            .build()

        // 获取 sessionId
        audioSessionId = keepAliveTrack?.audioSessionId ?: 0

        // Without a session id the effects cannot be attached, so setup stops before creating them
        // or starting playback.
        if (audioSessionId == 0) {
            Log.e(TAG, "Failed to get valid AudioSessionId")
            return
        }

        Log.d(TAG, "Global AudioSessionId acquired: $audioSessionId")
        initEffects(audioSessionId)

        keepAliveTrack?.play()

        // 保持活跃状态的静音线程
        Thread {
            val silence = ByteArray(bufferSize)
            // The loop runs only while the track reports playing; once release() stops the track
            // and clears the field, this check fails and the thread ends.
            while (keepAliveTrack?.playState == AudioTrack.PLAYSTATE_PLAYING) {
                keepAliveTrack?.write(silence, 0, silence.size)
                try {
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                    break
                }
            }
        }.start()
    }

    /**
     * 初始化音频效果
     */
    private fun initEffects(sessionId: Int) {
        try {
            // All three effects share one try block, so if one constructor throws, the effects
            // after it stay null.
            equalizer = Equalizer(0, sessionId).apply {
                enabled = true
                Log.d(TAG, "Equalizer initialized with bands: $numberOfBands")
            }

            bassBoost = BassBoost(0, sessionId).apply {
                enabled = true
                // Bass boost strength runs from 0 to 1000, so 500 is the midpoint; the same range
                // applies to the virtualizer below.
                setStrength(500)
            }

            virtualizer = Virtualizer(0, sessionId).apply {
                enabled = true
                setStrength(500)
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error initializing audio effects", e)
        }
    }

    /**
     * 应用均衡器设置
     */
    fun applyEqualizerSettings(bandLevels: IntArray) {
        equalizer?.let { eq ->
            // 确保均衡器已启用
            if (!eq.enabled) eq.enabled = true

            // Entries past this band count are ignored by the break below.
            val bandCount = eq.numberOfBands.toInt()

            Log.d(TAG, "--- Applying EQ Settings ---")
            Log.d(TAG, "Total Bands: $bandCount")

            for (i in bandLevels.indices) {
                if (i >= bandCount) break

                val band = i.toShort()
                val freq = eq.getCenterFreq(band) / 1000.0
                // The level is clamped to this millibel range; with a range of -1500 to 1500, a
                // requested 2000 is set as 1500.
                val range = eq.getBandLevelRange()

                // 强制约束范围，防止溢出
                val targetLevel = bandLevels[i].coerceIn(range[0].toInt(), range[1].toInt())

                // 应用设置
                eq.setBandLevel(band, targetLevel.toShort())

                Log.d(TAG, "Band[$i]: ${freq}kHz -> Set Level: ${targetLevel}mB")
            }
            Log.d(TAG, "--- EQ Settings Applied ---")
        } ?: Log.e(TAG, "Equalizer is null!")
    }

    /**
     * 设置Bass Boost强度
     */
    fun setBassBoostStrength(strength: Short) {
        // Before setup or after release the effect is null, and the call does nothing.
        bassBoost?.setStrength(strength)
    }

    /**
     * 设置Virtualizer强度
     */
    fun setVirtualizerStrength(strength: Short) {
        virtualizer?.setStrength(strength)
    }

    /**
     * 释放音频资源
     */
    fun release() {
        keepAliveTrack?.apply {
            stop()
            release()
        }
        keepAliveTrack = null
        // A later initGlobalAudioEffects() then builds a new track and effects.
        audioSessionId = 0

        equalizer?.release()
        bassBoost?.release()
        virtualizer?.release()

        equalizer = null
        bassBoost = null
        virtualizer = null
    }
}
