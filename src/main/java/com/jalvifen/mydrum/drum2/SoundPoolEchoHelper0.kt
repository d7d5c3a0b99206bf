package com.jalvifen.mydrum.drum2

import android.media.SoundPool
import android.os.Handler
import android.os.Looper
import android.util.Log

object SoundPoolEchoHelper0 {

    private var echoJob: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 播放鼓点 + 渐弱回声
     *
     * @param soundPool   SoundPool 实例
     * @param soundId     声音 ID
     * @param echoCount   回声次数
     * @param delayMs     回声时间间隔 (毫秒)
     */
    fun playWithEcho(
        soundPool: SoundPool,
        soundId: Int,
        echoCount: Int = 9,
        delayMs: Long = 30,
        decay: Float = 1f,        // 衰减系数，例如 0.8 代表每次音量乘以 0.8
        rateChange: Float = -0.2f   // 每次播放速率相对上一次的变化，例如 -0.1 → 每次慢 10%
    ) {
        // 原声（第一次播放）
        soundPool.play(soundId, 1f, 1f, 1, 0, 1f)

        // 启动递归回声序列
        if (echoCount > 0) {
            // Echoes are separate play() calls of soundId that start from volume 1 and rate 1. The
            // original stream is left untouched.
            playEchoSequence(soundPool, soundId, 1, echoCount, delayMs, decay, rateChange, 1f, 1f)
        }
    }

    /**
     * 递归控制连续回声
     */
    private fun playEchoSequence(
        soundPool: SoundPool,
        soundId: Int,
        currentStep: Int,
        maxSteps: Int,
        delayMs: Long,
        decay: Float,
        rateChange: Float,
        currentVol: Float,
        currentRate: Float
    ) {
        // maxSteps is inclusive, so the steps run 1 through echoCount.
        if (currentStep <= maxSteps) {
            // With the default decay of 1 the volume never falls. Only the step count ends the
            // chain. With decay 0.8, all 9 steps stay above 0.05 (0.8^9 ≈ 0.13).
            val volume = currentVol * decay          // 音量衰减
            // Each step adds rateChange to the previous rate: 0.8, then 0.6 with the default, held
            // within SoundPool's 0.5 to 2.0.
            val rate = (currentRate + rateChange).coerceIn(0.5f, 2.0f)      // 播放速率渐变

            // Returning here also drops every later step, since the next one is only scheduled
            // from inside the runnable.
            if (volume < 0.05f) return  // 太小就不要了，避免嗡嗡声

            val runnable = Runnable {
                // 播放一个回声
                soundPool.play(soundId, volume, volume, 1, 0, rate)
                // 日志调试（可关闭）
                Log.d("SoundPoolEcho", "Echo step $currentStep: vol=$volume, rate=$rate")

                // 递归播放下一步
                playEchoSequence(
                    soundPool, soundId,
                    currentStep + 1, maxSteps,
                    delayMs, decay, rateChange,
                    volume, rate
                )
            }

            // Each step replaces echoJob before posting; cancelEcho removes every pending step of
            // this handler, so overlapping chains all stop.
            echoJob = runnable
            handler.postDelayed(runnable, delayMs)
        }
    }

    /**
     * 取消当前正在执行的回声（如换了鼓点）
     */
    fun cancelEcho() {
        echoJob?.let {
            handler.removeCallbacksAndMessages(null)
            echoJob = null
        }
    }
}
