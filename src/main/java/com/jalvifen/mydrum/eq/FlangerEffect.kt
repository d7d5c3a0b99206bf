package com.jalvifen.mydrum.eq

import android.media.SoundPool
import android.os.Handler
import android.os.Looper
import com.jalvifen.mydrum.drum2.FxTonePlayer
import java.util.Timer
import java.util.TimerTask

/**
 * Algorithmic Flanger Effect
 * 使用 Sine LFO 控制虚拟延迟播放速率漂移
 */
class FlangerEffect(private val soundPool: SoundPool) {
    
    private val handler = Handler(Looper.getMainLooper())
    private val activeJobs = mutableListOf<Runnable>()

    /**
     * 触发带 Flanger 效果的打击音
     * @param rate 基点播放速率
     * @param depth 漂移深度
     * @param feedback 反馈量 (影响振荡层叠幅度)
     * @param speed LFO 速度
     */
    fun trigger(
        soundId: Int,
        volume: Float = 1.0f,
        rate: Float = 2.33f,
        depth: Float = 0.2f,
        feedback: Float = 0.6f,
        speed: Float = 0.3f
    ) {
        // Pending layers from the previous hit are removed first, so repeated triggers replace the
        // echo tail instead of stacking on it.
        cancel()
        
        // 基点播放
        soundPool.play(soundId, volume, volume, 1, 0, rate)
        
        // 启动 LFO 序列
        for (i in 1..5) {
            // Layers start at 4, 6, 8, 10 and 12 ms after the base hit.
            val delay = 2L + (i * 2L)
            
            // LFO 振荡参数，层叠音的速率围绕 1.0 漂移
            val phase = Math.sin(i * 0.5 * speed).toFloat()
            // Worked example with speed 0.3 and depth 0.2: for i = 1, sin(0.15) ≈ 0.149, so the
            // offset ≈ 0.0006 and the rate ≈ 1.0006. Layers play near rate 1.0, not at the base
            // rate.
            val rateOffset = phase * depth * 0.02f // 缩小漂移幅度
            val targetRate = 1.0f + rateOffset
            
            // 振幅衰减
            val layerVolume = volume * feedback * (1.0f - (i * 0.15f))
            
            // With volume 1.0 and feedback 0.6, layers go from 0.51 (i = 1) down to 0.15 (i = 5).
            // Layers at or below 0.05 are not posted or tracked.
            if (layerVolume > 0.05f) {
                val job = Runnable {
                    // The offset is at most depth * 0.02, so this clamp only takes effect when
                    // depth is above 2.5.
                    soundPool.play(soundId, layerVolume, layerVolume, 1, 0, targetRate.coerceIn(0.95f, 1.05f))
                }
                handler.postDelayed(job, delay)
                // The job is kept so that cancel() can remove it before it runs. The list holds at
                // most five jobs, because every trigger clears it first.
                activeJobs.add(job)
            }
        }
    }

    fun cancel() {
        for (job in activeJobs) {
            handler.removeCallbacks(job)
        }
        activeJobs.clear()
    }

    data class FlangerParam(val rate: Float, val depth: Float, val feedback: Float, val speed: Float)
    data class PanParam(val pan: Float, val duration: Long)

    /**
     * 飞机循环音效：每秒轮换一组 Flanger 参数与声像位置
     */
    class PlaneLoopSound(
        private val flangerEffect: FlangerEffect,
        private val fxTonePlayer: FxTonePlayer, // unused placeholder
        private val soundId: Int
    ) {
        private var timer: Timer? = null
        private var startTime = 0L
        private var paramIndex = 0
        private var panIndex = 0
        private val flangerParams = listOf(
            FlangerParam(0.3f, 0.05f, 0.01f, 10f),
            FlangerParam(1.2f, 0.3f, 0.1f, 50f),
            FlangerParam(0.8f, 0.1f, 0.03f, 30f)
        )
        private val panParams = listOf(
            PanParam(-0.8f, 1000L), PanParam(0.0f, 800L), PanParam(0.8f, 1000L), PanParam(0.0f, 800L)
        )
        private var totalDuration = 10000

        fun start() {
            startTime = System.currentTimeMillis()
            // A loop still running is stopped first, so only one Timer plays.
            timer?.cancel()
            timer = Timer()
            // This starts immediately and then repeats every 1000 ms on the Timer's own thread,
            // not the main thread.
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    // 1. Flanger Effect (Core)
                    val p = flangerParams[paramIndex]
                    // Trigger flanger with varied params, base volume 0.5f
                    flangerEffect.trigger(
                        soundId = soundId,
                        volume = 0.5f,
                        rate = p.rate,
                        depth = p.depth,
                        feedback = p.feedback,
                        speed = p.speed
                    )
                    // The index cycles 0, 1, 2, so each parameter set repeats every three seconds.
                    paramIndex = (paramIndex + 1) % flangerParams.size

                    // 2. Pan motion
                    val pan = panParams[panIndex].pan
                    setPan(pan)
                    panIndex = (panIndex + 1) % panParams.size

                    // After about 10 s stop() cancels the Timer itself, which also ends its thread;
                    // it does not cancel the flanger layers.
                    if (System.currentTimeMillis() - startTime > totalDuration) {
                        stop()
                    }
                }
            }, 0, 1000) // Update Params every second
        }

        /**
         * The timer is cleared so that a later start() creates a fresh Timer.
         */
        fun stop() {
            timer?.cancel()
            timer = null
        }

        private fun setPan(pan: Float) {
             // placeholder
        }
    }
}
