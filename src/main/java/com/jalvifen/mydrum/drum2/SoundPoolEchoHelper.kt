package com.jalvifen.mydrum.drum2

import android.media.SoundPool
import android.os.Handler
import android.os.Looper
import kotlin.math.sin

/**
 * SoundPoolEchoHelper
 *
 * 一、设计目标：
 *  在 SoundPool 鼓点播放后，先淡入原声，再按回声序列逐次推进衰减与间隔。
 *
 * 二、参数含义：
 * ------------------------------------------------------
 * @param baseDelayMs      第一次回声与原声之间的时间间隔（毫秒）
 * @param echoCount        总回声个数
 * @param decay            衰减系数：控制回声逐次衰减音量
 * @param stereoSpread     立体声扩展强度，控制左右声道波动幅度
 * @param rateModulation   播放速率的细微波动
 * @param jitter           每次回声间隔增长的比例
 *
 * 三、实现逻辑：
 * ------------------------------------------------------
 * 每次调用 playModulatedEcho() 时：
 * 1. 通过 SoundPool.play() 以静音启动一个新的 streamId。
 * 2. 通过 Handler 分步淡入音量。
 * 3. 淡入完成后按间隔推进回声序列，每次回声：
 *    - 衰减逐次累乘 (currentDecay *= decay)
 *    - 回声间隔逐次增加 (delay *= 1 + jitter)
 */

object SoundPoolEchoHelper {

    /** 当前回声控制（用于取消上一个未执行完的echo任务） */
    private var currentEchoJob: Runnable? = null
    /**
     * All echo and fade steps run on the main thread, so the counters they capture are only
     * changed from one thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun playModulatedEcho(
        soundPool: SoundPool,
        soundId: Int,
        echoCount: Int = 8,
        baseDelayMs: Long = 30,
        decay: Float = 0.85f,
        rateModulation: Float = 0.05f,
        stereoSpread: Float = 0.7f,
        jitter: Float = 0.1f
    ) {
        // Removes the pending fade or echo step of the previous hit before a new stream starts.
        cancelCurrentEcho()

        // 1. 原声：设为静音，等待淡入
        val streamId = soundPool.play(soundId, 0f, 0f, 1, 0, 1f)
        // SoundPool.play returns 0 when it could not start a stream, and then no fade or echo is
        // scheduled.
        if (streamId == 0) return

        // 2. 使用 Runnable 模拟淡入
        var fadeStep = 0
        val fadeCount = 6
        val fadeDuration = 30L // 淡入总时间
        // Integer division: 30 / 6 gives 5 ms per step, and any remainder is dropped.
        val stepDelay = fadeDuration / fadeCount

        val fadeInRunnable = object : Runnable {
            override fun run() {
                // Pre-increment makes the first call step 1. Volume follows a quarter sine: step 1
                // gives about 0.26, step 3 about 0.71, and step 6 exactly 1.0.
                val vol = sin(((++fadeStep).toFloat() / fadeCount) * Math.PI / 2).toFloat()
                soundPool.setVolume(streamId, vol, vol)
                // This runs six times in total, one immediately and five more 5 ms apart.
                if (fadeStep < fadeCount) {
                    handler.postDelayed(this, stepDelay)
                } else {
                    // 3. 淡入完成后启动回声序列
                    startEchoSequence(soundPool, streamId, echoCount, baseDelayMs, decay, rateModulation, stereoSpread, jitter, 1f)
                }
            }
        }

        // The fade reposts itself, so removing it cancels whichever fade step is pending.
        currentEchoJob = fadeInRunnable
        handler.post(fadeInRunnable)
    }


    private fun startEchoSequence(
        soundPool: SoundPool,
        streamId: Int,
        echoCount: Int,
        baseDelayMs: Long,
        decay: Float,
        rateModulation: Float,
        stereoSpread: Float,
        jitter: Float,
        currentVol: Float // 从淡入结果接着
    ) {
        // Counts down from echoCount. With echoCount of 0 or less the runnable does nothing.
        var i = echoCount
        var delayOffset = baseDelayMs
        var currentDecay = decay

        val echoRunnable = object : Runnable {
            override fun run() {
                if (i > 0) {
                    // 本次回声参数，作用于 stream
                    val volume = currentVol * currentDecay
                    val pan = (Math.random() * 2 - 1).toFloat() * stereoSpread
                    // Rate rises by rateModulation per echo: 1.0, then 1.05, then 1.10 with the
                    // defaults.
                    val rate = 1f + rateModulation * (echoCount - i)
                    soundPool.setVolume(streamId, volume * (1f - pan).coerceIn(0f, 1f), volume * (1f + pan).coerceIn(0f, 1f))
                    soundPool.setRate(streamId, rate)

                    i--
                    currentDecay *= decay
                    // toLong truncates each step: 30 → 33 → 36 → 39 ms with jitter 0.1.
                    delayOffset = (delayOffset * (1 + jitter)).toLong()

                    // No repost after the last decrement, so the body runs echoCount times.
                    if (i > 0) {
                        handler.postDelayed(this, delayOffset)
                    }
                }
            }
        }

        handler.postDelayed(echoRunnable, baseDelayMs)
        // The same object is reposted each step, so removing it cancels whichever run is pending.
        currentEchoJob = echoRunnable
    }

    /**
     * 如果按下下一个鼓点时，上一个回声未结束 → 取消
     */
    fun cancelCurrentEcho() {
        currentEchoJob?.let { handler.removeCallbacks(it) }
        currentEchoJob = null
    }
}
