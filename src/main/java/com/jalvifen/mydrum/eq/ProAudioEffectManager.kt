package com.jalvifen.mydrum.eq

import android.content.Context
import android.media.SoundPool
import android.media.audiofx.Equalizer
import android.media.audiofx.PresetReverb
import android.os.Handler
import android.os.Looper
import android.util.Log

/**
 * Professional Audio Effect Manager
 * Manages Native Equalizer and Reverb.
 */
class ProAudioEffectManager(
    private val context: Context,
    private val audioSessionId: Int,
    private val soundPool: SoundPool
) {
    private val TAG = "ProAudioFX"

    // Native Effects (Disabled by default)
    private var equalizer: Equalizer? = null
    private var reverb: PresetReverb? = null
    var isEqEnabled = false
    private var isDelayEnabled = false // Simulated via Loop
    private var isFlangerEnabled = false // Algo Flanger

    // Algorithm Flanger
    private val flangerEffect = FlangerEffect(soundPool)
    
    private val handler = Handler(Looper.getMainLooper())
    private var activeJobs: MutableList<Runnable> = ArrayList<Runnable>()
    
    /**
     * Effects are created here so that the control methods can reach them. Any effect that failed
     * to initialise stays null, and its setters do nothing.
     */
    init {
        initNativeEffects()
    }

    /**
     * 初始化原生音频效果
     * 所有效果默认关闭，需要手动开启
     */
    private fun initNativeEffects() {
        // Both effects use priority 0 on the given audio session. If Equalizer creation throws,
        // reverb is never created in this block.
        try {
            // 1. Initialize Equalizer
            equalizer = Equalizer(0, audioSessionId).apply {
                enabled = false // Default OFF
            }
            
            // 2. Initialize Reverb (Hall preset)
            reverb = PresetReverb(0, audioSessionId).apply {
                preset = PresetReverb.PRESET_LARGEHALL
                enabled = false // Default OFF
            }
        } catch (e: Exception) {
            Log.e(TAG, "Init native effects failed: ${e.message}")
        }
        
        // Effects the block above created are kept; only a missing one is created here.
        try {
            // 1. Initialize Equalizer
            equalizer = equalizer ?: Equalizer(0, audioSessionId).apply {
                enabled = false // Default OFF
            }
            
            // 2. Initialize Reverb (Hall preset)
            reverb = reverb ?: PresetReverb(0, audioSessionId).apply {
                preset = PresetReverb.PRESET_LARGEHALL
                enabled = false // Default OFF
            }
        } catch (e: Exception) {
            Log.e(TAG, "Init effects failed: ${e.message}")
        }
    }

    // --- Control Methods ---

    /**
     * 设置 EQ 开关
     */
    fun setEqualizerEnabled(enabled: Boolean) {
        equalizer?.enabled = enabled
        Log.d(TAG, "EQ: $enabled")
    }

    /**
     * 设置混响开关
     */
    fun setReverbEnabled(enabled: Boolean) {
        reverb?.enabled = enabled
        Log.d(TAG, "Reverb: $enabled")
    }

    /**
     * 设置延迟开关 (Simulated via Delay Loop)
     */
    fun setDelayEnabled(enabled: Boolean) {
        isDelayEnabled = enabled
        Log.d(TAG, "Delay: $enabled")
    }

    /**
     * 设置 Flanger 开关
     */
    fun setFlangerEnabled(enabled: Boolean) {
        isFlangerEnabled = enabled
        if (!enabled) {
            // This only cancels the FlangerEffect layers. Jobs already posted by this manager stay
            // queued.
            flangerEffect.cancel()
        }
        Log.d(TAG, "Flanger: $enabled")
    }

    /**
     * 设置 EQ 频段增益
     * @param bandIndex 频段索引 (0-N)，N 取决于设备支持的频段数量
     * @param level 增益值 (毫贝尔，0 = 0dB)
     */
    fun setEqBandLevel(bandIndex: Short, level: Short) {
        // 只有当 EQ 已开启时才允许设置
        if (equalizer?.enabled == true) {
            // Band indices outside the device's band count are ignored. The level is only applied
            // while the EQ is enabled.
            if (bandIndex < equalizer!!.numberOfBands) {
                equalizer?.setBandLevel(bandIndex, level)
            }
        }
    }

    /**
     * 设置混响预设
     * @param preset 预设值
     *   0 = NONE
     *   1 = SMALLROOM (小房间)
     *   2 = MEDIUMROOM (中等房间)
     *   3 = LARGEROOM (大房间)
     *   4 = MEDIUMHALL (中等大厅)
     *   5 = LARGEHALL (大厅) <- Default
     */
    fun setReverbPreset(preset: Short) {
        // 只有当混响已开启时才允许设置
        if (reverb?.enabled == true) {
            // A preset set while reverb is off is dropped, not stored.
            reverb?.preset = preset
        }
    }

    // --- Effect Application ---

    /**
     * 带特效的多功能播放方法
     * 根据标志决定是否触发额外的算法音效
     */
    fun playWithEffects(
        soundPool: SoundPool,
        soundId: Int,
        volume: Float = 1.0f,
        rate: Float = 2.33f
    ) {
        // 1. Play Core Hit
        val streamId = soundPool.play(soundId, volume, volume, 1, 0, rate)
        
        // 2. Algorithmic Flanger (Priority)
        if (isFlangerEnabled) {
            flangerEffect.trigger(soundId, volume, rate, 0.2f, 0.7f, 0.4f)
        }

        // A stream id of 0 means SoundPool did not start the hit, so the follow-up sequences are
        // skipped. The FlangerEffect trigger above still runs either way.
        if (streamId != 0 && (isDelayEnabled || isFlangerEnabled)) {
            triggerAlgorithmicEffects(soundPool, soundId, volume, rate)
        }
    }

    /**
     * 触发算法生成的音效 (Flanger & Delay)
     */
    private fun triggerAlgorithmicEffects(
        soundPool: SoundPool,
        soundId: Int,
        baseVolume: Float,
        baseRate: Float
    ) {
        // The previous sequence is cleared first so that fast repeated hits do not pile up echoes.
        clearActiveJobs()
        
        // Flanger takes precedence: when both flags are on, no delay sequence is scheduled.
        if (isFlangerEnabled) {
            scheduleFlangerSequence(soundPool, soundId, baseVolume, baseRate)
        } else if (isDelayEnabled) {
            scheduleDelaySequence(soundPool, soundId, baseVolume, baseRate)
        }
    }

    private fun scheduleDelaySequence(soundPool: SoundPool, soundId: Int, baseVol: Float, baseRate: Float) {
        // All four runnables share currentVol. With baseVol 1.0 the echoes play at 0.6, 0.24 and
        // 0.096, at 300, 600 and 900 ms; the fourth (0.0384) is skipped.
        var currentVol = baseVol * 0.6f
        for (i in 1..4) {
            val job = Runnable {
                if (currentVol > 0.05f) {
                    soundPool.play(soundId, currentVol, currentVol, 1, 0, baseRate)
                    currentVol *= 0.4f
                }
            }
            handler.postDelayed(job, i * 300L)
            activeJobs.add(job)
        }
    }

    private fun scheduleFlangerSequence(soundPool: SoundPool, soundId: Int, baseVol: Float, baseRate: Float) {
        for (i in 1..5) {
            // Delays are 8 to 20 ms, rates rise from 1.005 to 1.025, and volume stays fixed at 0.7
            // × base.
            val delay = 5L + (i * 3L)
            // 层叠音以 1.0 为基准略微升高速率
            val targetRate = 1.0f + (i * 0.005f)
            val vol = baseVol * (0.7f)
            
            val job = Runnable {
                soundPool.play(soundId, vol, vol, 1, 0, targetRate)
            }
            handler.postDelayed(job, delay)
            activeJobs.add(job)
        }
    }

    private fun clearActiveJobs() {
        for (job in activeJobs) {
            handler.removeCallbacks(job)
        }
        activeJobs.clear()
    }

    /**
     * 释放所有音频效果和资源
     */
    fun release() {
        // Pending jobs are removed before release. The fields are then nulled, so later setters do
        // nothing.
        clearActiveJobs()
        equalizer?.release()
        reverb?.release()
        equalizer = null
        reverb = null
        flangerEffect.cancel()
    }
}
