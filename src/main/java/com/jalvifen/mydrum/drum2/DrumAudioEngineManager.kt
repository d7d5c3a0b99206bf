/*
 * Plays drum samples through a SoundPool and shapes them with fader levels, a simple compressor,
 * timed echoes and Android audio effects. initEngine must run before loadSound and triggerDrumHit:
 * it builds the pool and attaches Equalizer, BassBoost and Virtualizer to the global output mix.
 * initialize later creates a MediaPlayer and binds effects to that player's session only when none
 * exist yet. A hit's volume goes from fader and master level through the compressor into left and
 * right gains, and echoes are then replayed on a background coroutine. The enable flags are shared
 * state read on every hit, while the effect setters push changes straight to the live effect
 * objects.
 */
package com.jalvifen.mydrum.drum2

import android.annotation.SuppressLint
import android.content.ContentValues.TAG
import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.Virtualizer
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// 1. 弹药库 (SoundPool)：专门并发播放子弹（打击音效）
// 2. 策略中心 (MasterFader + AudioFx)：控制每把枪的马力、瞄准镜、以及底层弹道抖动
object DrumAudioEngineManager {

    // 1. 核心引擎与底层特效通道
    private lateinit var soundPool: SoundPool
    /**
     * Holds either the global-mix equalizer from initEngine or the player-session one from
     * initEffects; null before either runs, after release, or if creation threw.
     */
    var equalizer: Equalizer? = null
        private set // 外部不准篡改，只准读
    private var bassBoost: BassBoost? = null
    private var virtualizer: Virtualizer? = null

    // =========================================================================
    // 2. 组件级独立挂载卡
    // =========================================================================
    var isEqualizerEnabled: Boolean = true
        set(value) {
            // The flag is stored before the effect call, so it keeps the new value even if the
            // effect is missing or rejects the change; it is also reapplied whenever effects are
            // recreated.
            field = value
            try {
                equalizer?.setEnabled(value)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    /**
     * These three flags have no setters; triggerDrumHit and applyDigitalDelay read them on every
     * hit, so a change affects the next hit only.
     */
    var isMixerEnabled: Boolean = true       // 混音引擎挂载 (关闭时不经过推子)
    var isDigitalDelayEnabled: Boolean = true // 数字延迟挂载
    var isCompressorEnabled: Boolean = true   // 动态压缩器挂载 (限制过高音量)
    var isBassBoostEnabled: Boolean = true
        set(value) {
            field = value
            try {
                bassBoost?.setEnabled(value)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    var isVirtualizerEnabled: Boolean = true
        set(value) {
            field = value
            try {
                virtualizer?.setEnabled(value)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    // 3. 动态策略级别的变量
    var masterVolume: Float = 0.85f // 总音量倍率
    /**
     * Multiplied with masterVolume when the mixer is on, e.g. cymbal 0.9 × 0.85 = 0.765 before
     * compression.
     */
    var cymbalFader: Float = 0.9f   // 镲类总枪口音量
    var drumFader: Float = 0.8f     // 鼓皮总枪口音量



    // 内部常量
    private val audioScope = CoroutineScope(Dispatchers.Default)
    /**
     * Volumes above 0.65 keep only 40% of the excess: a drum at 0.8 × 0.85 = 0.68 becomes 0.65 +
     * 0.03 × 0.4 = 0.662.
     */
    private const val COMP_THRESHOLD = 0.65f // 压缩器阈值：大于此音量时将被压制
    private const val COMP_RATIO = 0.4f      // 压缩比例：实现动态平滑限幅

    /**
     * Null until initialize succeeds and again after release; a non-null value is what makes
     * initialize return early.
     */
    var mediaPlayer: MediaPlayer? = null
        private set

    /**
     * Zero whenever no player exists; release resets it.
     */
    var audioSessionId: Int = 0

    /**
     * 引擎启动：创建 MediaPlayer 并在其 Session 上绑定音效
     */
    @SuppressLint("StaticFieldLeak")
    fun initialize() {
        if (mediaPlayer != null) {
            Log.w(TAG, "Engine already initialized.")
            return
        }

        // Any exception while building the player or effects rolls back through release, which
        // also frees effects that initEngine attached to the global mix.
        try {
            // 新建播放器，系统自动分配 Session ID
            val player = MediaPlayer()
            mediaPlayer = player
            audioSessionId = player.audioSessionId

            Log.d(TAG, "Auto-generated Audio Session ID: $audioSessionId")

            // --- 绑定动态特效 (使用全局变量) ---
            // Effects initEngine bound to the global mix stay there, where the SoundPool's drum
            // hits play; only without them are they bound to the player's session.
            if (equalizer == null) initEffects(audioSessionId)

            // --- 应用状态 ---
            applyGlobalState()

        } catch (e: Exception) {
            Log.e(TAG, "Failed to auto-initialize audio engine", e)
            // 失败回滚
            release()
        }
    }

    /**
     * 绑定特效核心：抽离出来方便管理
     */
    private fun initEffects(sessionId: Int) {
        // Releases any earlier effects before the player-session ones replace them.
        releaseEffects() // 先清理旧的
        try {
            // Priority 0 is passed to every effect; a failure part-way leaves the earlier ones
            // assigned and the later ones null.
            equalizer = Equalizer(0, sessionId)
            bassBoost = BassBoost(0, sessionId)
            virtualizer = Virtualizer(0, sessionId)

            // 应用当前的启用/禁用状态
            equalizer?.enabled = isEqualizerEnabled
            bassBoost?.enabled = isBassBoostEnabled
            virtualizer?.enabled = isVirtualizerEnabled

            Log.d(TAG, "Audio Effects Bound to Session: $sessionId")
        } catch (e: Exception) {
            Log.e(TAG, "Error creating audio effects", e)
        }
    }

    /**
     * 记录当前的全局状态
     */
    private fun applyGlobalState() {
        Log.d(TAG, "Global State Applied: Vol=$masterVolume, EQ=$isEqualizerEnabled")
    }

    /**
     * 引擎销毁：释放播放器与音效
     */
    fun release() {
        // Effects are released before the player so nothing stays bound to a session that is being
        // freed.
        releaseEffects()
        mediaPlayer?.release()
        mediaPlayer = null
        audioSessionId = 0
        Log.d(TAG, "Audio Engine Released")
    }

    /**
     * Releases and nulls all three effects regardless of which session they were bound to.
     */
    private fun releaseEffects() {
        equalizer?.release()
        bassBoost?.release()
        virtualizer?.release()
        equalizer = null
        bassBoost = null
        virtualizer = null
    }


    /**
     * 初始化弹药库
     */
    fun initEngine(maxStreams: Int = 16) {
        // USAGE_GAME with sonification content marks the short hits as low-latency game sounds
        // rather than media.
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME) // 游戏模式
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        // maxStreams caps simultaneous voices, which includes echoes scheduled by
        // applyDigitalDelay; calling initEngine again replaces the pool and the global effects
        // without releasing the earlier ones.
        soundPool = SoundPool.Builder()
            .setMaxStreams(maxStreams)
            .setAudioAttributes(audioAttributes)
            .build()

        // 在全局 Session 0 上绑定音效
        try {
            // Session 0 attaches these effects to the global output mix. A later initialize()
            // keeps them there.
            equalizer = Equalizer(0, 0).apply { enabled = isEqualizerEnabled }
            bassBoost = BassBoost(0, 0).apply { enabled = isBassBoostEnabled }
            virtualizer = Virtualizer(0, 0).apply { enabled = isVirtualizerEnabled }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 加载子弹 (弹药库未初始化时返回 0)
     */
    fun loadSound(context: Context, resId: Int): Int {
        // Returns the SoundPool sample id that triggerDrumHit expects; priority 1 matches the play
        // calls.
        if (!::soundPool.isInitialized) return 0
        return soundPool.load(context, resId, 1)
    }

    // =========================================================================
    // 3. 策略中心
    // =========================================================================

    /**
     * 将预设的音效特性派发给特效通道
     */
    fun applyAlbumEQPreset(mode: String) {
        // Band levels are in millibels and indices 0–4 run from low to high frequencies;
        // equalizers with fewer than five bands are left unchanged.
        equalizer?.let { eq ->
            if (eq.numberOfBands < 5) return

            // Unknown modes change nothing. Bass and virtualizer strengths use the 0–1000 scale
            // and are only written while their flag is on, so a disabled effect keeps its old
            // strength.
            when (mode) {
                "ABSORB_DAMPING" -> { // 低频吸收 (厚重沉稳)
                    eq.setBandLevel(0, 300)    // 提升重低音
                    eq.setBandLevel(1, 100)    // 轻微中频响应
                    eq.setBandLevel(2, -300)   // 衰减中频
                    eq.setBandLevel(3, -600)   // 压制中高频
                    eq.setBandLevel(4, -900)   // 压制金属杂音
                    if (isBassBoostEnabled) {
                        bassBoost?.setStrength(400)
                    }
                    if (isVirtualizerEnabled) {
                        virtualizer?.setStrength(0)
                    }
                }

                "ROCK_ROLL" -> { // 摇滚 (震撼)
                    eq.setBandLevel(0, 450)    // 极重的超低频冲击
                    eq.setBandLevel(1, 250)    // 中低音激荡
                    eq.setBandLevel(2, -300)   // 收起中频，突出大鼓
                    eq.setBandLevel(3, 350)    // 中高音踏板脆感
                    eq.setBandLevel(4, 600)    // 激亮嗞亮镲片
                    if (isBassBoostEnabled) {
                        bassBoost?.setStrength(800)
                    }
                    if (isVirtualizerEnabled) {
                        virtualizer?.setStrength(300)
                    }
                }

                "CANYON_HALL" -> { // 峡谷塑型 (空灵恢弘)
                    eq.setBandLevel(0, 100)    // 稳中带深的底拍
                    eq.setBandLevel(1, -500)   // 削减中低频
                    eq.setBandLevel(2, -100)   // 剔除闷声
                    eq.setBandLevel(3, 300)    // 提升中高频
                    eq.setBandLevel(4, 700)    // 提升高频
                    if (isBassBoostEnabled) {
                        bassBoost?.setStrength(200)
                    }
                    if (isVirtualizerEnabled) {
                        virtualizer?.setStrength(1000) // 拉满宽度，形成包围立体感
                    }
                }

                "RECORD_ACCELERATE" -> { // 模拟加速 (极限快速)
                    eq.setBandLevel(0, -600)   // 削减低频
                    eq.setBandLevel(1, -200)   // 削减中低频
                    eq.setBandLevel(2, 300)    // 提升中频
                    eq.setBandLevel(3, 600)    // 提升中高频
                    eq.setBandLevel(4, 800)    // 提升高频
                    if (isBassBoostEnabled) {
                        bassBoost?.setStrength(0)
                    }
                    if (isVirtualizerEnabled) {
                        virtualizer?.setStrength(150)
                    }
                }
            }
        }
    }

    /**
     * 触发鼓击 (发射子弹)
     * @param mode: 当前专辑模式，决定数字延迟的回声方式
     * @param pan: 左右声道移动倍率
     */
    fun triggerDrumHit(
        soundId: Int,
        isCymbal: Boolean,
        mode: String,
        pan: Float = 0f // offset pan logic
    ) {

        // Volume is built in stages: fader, compressor, ceiling, then pan split.
        var finalBaseVol: Float
        if (isMixerEnabled) {
            // 1. 选择正确的枪口推子电平
            val faderLevel = if (isCymbal) cymbalFader else drumFader
            finalBaseVol = faderLevel * masterVolume
        } else {
            // 如果关闭了混音，直接按 1.0 的基础发射 (不经过推子)
            finalBaseVol = 1.0f
        }

        // 2. 动态限幅压缩器机制 (Delta Limiter)
        // 如果挂载了压缩器，且当前音量超过阈值，则按比例下压，防爆音！
        if (isCompressorEnabled && finalBaseVol > COMP_THRESHOLD) {
            // With the mixer off the base is 1.0, compressed to 0.65 + 0.35 × 0.4 = 0.79.
            finalBaseVol = COMP_THRESHOLD + (finalBaseVol - COMP_THRESHOLD) * COMP_RATIO
        }
        // The 0.98 ceiling also bounds the uncompressed path, so a mixer-off hit without the
        // compressor plays at 0.98.
        finalBaseVol = finalBaseVol.coerceIn(0.0f, 0.98f)

        // 3. 组装 L/R 倍率
        val volL = finalBaseVol * (1.0f - pan).coerceIn(0f, 1f)
        // Positive pan reduces the left side only: pan 0.5 gives left = v × 0.5 and right = v ×
        // 1.0, since 1.5 is clamped to 1; pan ±1 silences one side fully.
        val volR = finalBaseVol * (1.0f + pan).coerceIn(0f, 1f)

        // 4. 立即向 SoundPool 投递首次拍击音效
        soundPool.play(soundId, volL, volR, 1, 0, 1f)


        // 5. 若启用了数字延迟，按当前专辑模式安排回声
        if (isDigitalDelayEnabled) {
            // 根据专辑模式定制延迟事件
            audioScope.launch {
                // Each hit launches its own coroutine, so echoes of rapid hits overlap; modes
                // outside these four get no echoes.
                when (mode) {
                    "ABSORB_DAMPING" -> {
                        // 单次极短的轻微回声
                        applyDigitalDelay(soundId, volL, volR, 1, 20L, 0.1f, -0.05f, pan)
                    }

                    "ROCK_ROLL" -> {
                        // 4 次回声，长尾效果
                        applyDigitalDelay(soundId, volL, volR, 4, 120L, 0.45f, 0.0f, pan)
                    }

                    "CANYON_HALL" -> {
                        // 6 次长间隔回声
                        applyDigitalDelay(soundId, volL, volR, 6, 450L, 0.55f, 0.0f, pan)
                    }

                    "RECORD_ACCELERATE" -> {
                        // 5 次快速回声，播放速率逐次提高
                        applyDigitalDelay(soundId, volL, volR, 5, 45L, 0.60f, 0.15f, pan)
                    }
                }
            }
        }
    }

    /**
     * 数字延迟：按固定间隔重复播放逐步衰减的回声
     */
    private suspend fun applyDigitalDelay(
        soundId: Int, startLeftVol: Float, startRightVol: Float,
        echoCount: Int, delayMs: Long, decay: Float, rateChange: Float, pan: Float
    ) {
        // Echo rate starts at normal speed and drifts by rateChange per echo, e.g.
        // RECORD_ACCELERATE plays at 1.15, 1.30, 1.45, 1.60 and 1.75.
        var curPbRate = 1.0f
        var volL = startLeftVol
        var volR = startRightVol

        repeat(echoCount) {
            // The delay comes before each echo, so the first echo sounds delayMs after the initial
            // hit and echoes are evenly spaced.
            delay(delayMs)

            // 计算逐步衰减
            volL *= decay
            // Decay compounds per echo: ROCK_ROLL from 0.662 gives 0.298, 0.134, 0.060 and 0.027,
            // all above 0.01, so all four play; ABSORB_DAMPING plays one echo at 0.066.
            volR *= decay

            // 反馈回路停止条件 (音效低于 -40dB/避免无意义开销)
            if (volL < 0.01f && volR < 0.01f) return

            // 逐次调整播放速率
            curPbRate = (curPbRate + rateChange).coerceIn(0.5f, 2.0f)

            // 压缩器开启时限制回声音量
            val safeVolL = if (isCompressorEnabled) volL.coerceIn(0f, 0.9f) else volL
            val safeVolR = if (isCompressorEnabled) volR.coerceIn(0f, 0.9f) else volR

            // Uses the same priority and no loop as the first hit, differing only in volume and
            // playback rate.
            soundPool.play(soundId, safeVolL, safeVolR, 1, 0, curPbRate)
        }
    }


}
