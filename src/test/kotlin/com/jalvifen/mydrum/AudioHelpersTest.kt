/*
 * Robolectric tests that drive the drum audio helpers through their public calls and check what
 * reaches SoundPool, the audio effects and the session. PoolLog turns each play, volume and rate
 * call into one line of a shared log, and SessionTrack gives every AudioTrack session 7.
 * MadeReverbs, used by one test, collects each PresetReverb. Tests compare log lines, band levels,
 * effect strengths and release states with fixed values.
 */
package com.jalvifen.mydrum

import android.media.AudioTrack
import android.media.SoundPool
import android.media.audiofx.*
import android.os.Parcel
import com.jalvifen.mydrum.drum2.*
import com.jalvifen.mydrum.drum2.FxToneGenerator.Companion.TONE_SINE
import com.jalvifen.mydrum.drum2.FxToneGenerator.Companion.TONE_SQUARE
import com.jalvifen.mydrum.eq.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioEffect
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowSoundPool
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList

/** ShadowSoundPool keeps plays only: this also logs what reaches a stream ("id left right rate", "v left right", "r rate"). */
@Implements(SoundPool::class)
class PoolLog : ShadowSoundPool() {
    /**
     * Volumes and rate are formatted to three decimals, so expected lines match up to rounding;
     * the call then goes on to the parent shadow.
     */
    @Implementation override fun _play(id: Int, l: Float, r: Float, p: Int, loop: Int, rate: Float, iid: Int): Int {
        log += "%d %.3f %.3f %.3f".format(id, l, r, rate); return super._play(id, l, r, p, loop, rate, iid)
    }
    @Implementation protected fun _setVolume(stream: Int, l: Float, r: Float) { log += "v %.3f %.3f".format(l, r) }
    @Implementation fun setRate(stream: Int, rate: Float) { log += "r %.3f".format(rate) }
    /**
     * Shared by all shadow instances and thread-safe, so echo threads and the test thread can
     * append to and read the same list.
     */
    companion object { val log = CopyOnWriteArrayList<String>() }
}

/** The host's AudioTrack gets session 0; a device hands out one (here 7). */
@Implements(AudioTrack::class)
class SessionTrack : ShadowAudioTrack() {
    @Implementation override fun native_setup(a: Any?, b: Any?, c: IntArray?, d: Int, e: Int, f: Int, g: Int, h: Int, s: IntArray?, p: Parcel, l: Long, o: Boolean, i: Int, x: Any?, n: String): Int {
        s!![0] = 7; return super.native_setup(a, b, c, d, e, f, g, h, s, p, l, o, i, x, n)
    }
}

/** Every PresetReverb made, to see whether each is released. */
@Implements(PresetReverb::class)
class MadeReverbs : ShadowAudioEffect() {
    @RealObject lateinit var reverb: PresetReverb
    /**
     * Runs once per shadow, so made gains one entry for each PresetReverb created under it.
     */
    init { made += this }
    companion object { val made = mutableListOf<MadeReverbs>() }
}

/** J17: the audio helpers' public calls on the host's SoundPool, audio effects and main looper. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PoolLog::class, SessionTrack::class])
class AudioHelpersTest {
    private val log = PoolLog.log
    private val pool = SoundPool.Builder().build()
    @Before fun clear() = log.clear()

    private fun Equalizer.levels() = (0 until numberOfBands).map { getBandLevel(it.toShort()).toInt() }
    /**
     * Sets the reported band range to ±1500 millibels, which the clamping checks expect for inputs
     * of ±2000.
     */
    private fun Equalizer.range() = setParameter(intArrayOf(Equalizer.PARAM_LEVEL_RANGE), shortArrayOf(-1500, 1500))
    /**
     * Reading enabled on a released effect throws, so a failure here is taken as released.
     */
    private fun released(e: Any) = runCatching { (e as AudioEffect).enabled }.isFailure
    /** Echoes on other threads run on the real clock. */
    private fun waitFor(n: Int) { repeat(500) { if (log.size >= n) return; Thread.sleep(10) } }

    @Test
    fun drumAudioEngine() {
        val m = DrumAudioEngineManager
        m.initEngine()
        val global = m.equalizer!!
        m.initialize()
        val player = m.mediaPlayer!!
        m.initialize()   // the effects stay on the global mix, where the SoundPool plays
        // A second initialize must keep the same MediaPlayer and session, and leave the global
        // equalizer enabled and unreleased.
        assertEquals(listOf(player, player.audioSessionId, global, true, false), listOf(m.mediaPlayer, m.audioSessionId, m.equalizer, global.enabled, released(global)))
        val eq = m.equalizer!!; val bass = m.field<BassBoost>("bassBoost"); val virt = m.field<Virtualizer>("virtualizer")
        // Seven numbers per preset: five band levels, then bass boost and virtualizer strength.
        for ((mode, want) in mapOf("ABSORB_DAMPING" to listOf(300, 100, -300, -600, -900, 400, 0), "ROCK_ROLL" to listOf(450, 250, -300, 350, 600, 800, 300),
                "CANYON_HALL" to listOf(100, -500, -100, 300, 700, 200, 1000), "RECORD_ACCELERATE" to listOf(-600, -200, 300, 600, 800, 0, 150))) {
            m.applyAlbumEQPreset(mode)
            assertEquals(mode, want, eq.levels() + bass.roundedStrength.toInt() + virt.roundedStrength.toInt())
        }
        // fader × master, knee above 0.65, cap 0.98, pan
        m.isDigitalDelayEnabled = false
        // With the delay off, each hit logs exactly one play; single() throws on none or several.
        fun hit(cymbal: Boolean, pan: Float, mixer: Boolean = true, comp: Boolean = true): String {
            log.clear(); m.isMixerEnabled = mixer; m.isCompressorEnabled = comp
            m.triggerDrumHit(1, cymbal, "ROCK_ROLL", pan); return log.single()
        }
        // Against the plain 0.662: pan 0.5 halves the left side to 0.331, full pan silences the
        // far side, and a cymbal gets 0.696. Switching off the compressor gives 0.680, the mixer
        // 0.790, and both reach the 0.98 cap.
        assertEquals(listOf("1 0.662 0.662 1.000", "1 0.000 0.696 1.000", "1 0.696 0.000 1.000", "1 0.331 0.662 1.000", "1 0.680 0.680 1.000", "1 0.790 0.790 1.000", "1 0.980 0.980 1.000"),
            listOf(hit(false, 0f), hit(true, 1f), hit(true, -1f), hit(false, 0.5f), hit(false, 0f, comp = false), hit(false, 0f, mixer = false), hit(false, 0f, false, false)))
        // echoes per mode, and the stop once both sides fall under 0.01
        m.isDigitalDelayEnabled = true; m.isMixerEnabled = true; m.isCompressorEnabled = true; log.clear()
        // Ids 1 to 5 follow the five modes in order, so the log can be grouped by id.
        listOf("ABSORB_DAMPING", "ROCK_ROLL", "CANYON_HALL", "RECORD_ACCELERATE", "NONE").forEachIndexed { i, mode -> m.triggerDrumHit(i + 1, false, mode) }
        m.masterVolume = 0.05f; m.triggerDrumHit(6, false, "ROCK_ROLL"); m.masterVolume = 0.85f
        // 23 lines in all: 2 + 5 + 7 + 6 + 1 + 2 for ids 1 to 6.
        waitFor(23)
        // Echo volumes fall by a fixed ratio per mode. ABSORB_DAMPING gives one echo at a tenth
        // with rate 0.95, ROCK_ROLL about 0.45, CANYON_HALL about 0.55, and RECORD_ACCELERATE 0.6
        // with rate up 0.15 per echo; NONE adds no echo. For id 6, 0.040 × 0.45 ≈ 0.018, and a
        // further echo near 0.008 would be under 0.01.
        assertEquals(mapOf(
            "1" to listOf("0.662 0.662 1.000", "0.066 0.066 0.950"),
            "2" to listOf("0.662 0.662 1.000", "0.298 0.298 1.000", "0.134 0.134 1.000", "0.060 0.060 1.000", "0.027 0.027 1.000"),
            "3" to listOf("0.662 0.662 1.000", "0.364 0.364 1.000", "0.200 0.200 1.000", "0.110 0.110 1.000", "0.061 0.061 1.000", "0.033 0.033 1.000", "0.018 0.018 1.000"),
            "4" to listOf("0.662 0.662 1.000", "0.397 0.397 1.150", "0.238 0.238 1.300", "0.143 0.143 1.450", "0.086 0.086 1.600", "0.051 0.051 1.750"),
            "5" to listOf("0.662 0.662 1.000"),
            "6" to listOf("0.040 0.040 1.000", "0.018 0.018 1.000")), log.groupBy({ it.substringBefore(' ') }, { it.substringAfter(' ') }))
        m.release()
        // release must null the equalizer and player, reset the session to 0, and release the
        // equalizer captured earlier.
        assertEquals(listOf(null, null, 0, true), listOf(m.equalizer, m.mediaPlayer, m.audioSessionId, released(eq)))
    }

    @Test
    fun soundPoolEchoHelper() {
        // fade-in over 25 ms, then each echo's volume and rate go to the stream: 30, 33, 36 ms apart
        SoundPoolEchoHelper.playModulatedEcho(pool, 3, echoCount = 3, stereoSpread = 0f)
        idle(25)
        // The play itself starts at volume 0, and six volume steps raise it to 1.000; spread 0
        // keeps both sides equal.
        assertEquals(listOf("3 0.000 0.000 1.000", "v 0.259 0.259", "v 0.500 0.500", "v 0.707 0.707", "v 0.866 0.866", "v 0.966 0.966", "v 1.000 1.000"), log)
        // Echoes follow at 30, 33 and 36 ms, so by 98 ms only two have run (four lines). The
        // third, due at 99 ms, comes with idle(1), and the long idle shows that echoCount = 3
        // allows no fourth.
        log.clear(); idle(30 + 33 + 35); assertEquals(4, log.size); idle(1); idle(1000)
        // Each echo keeps 0.85 of the previous volume (0.85² ≈ 0.723, 0.85³ ≈ 0.614) and adds 0.05
        // to the rate.
        assertEquals(listOf("v 0.850 0.850", "r 1.000", "v 0.723 0.723", "r 1.050", "v 0.614 0.614", "r 1.100"), log)
        // spread: one side keeps the full echo volume; cancel stops the rest
        log.clear(); SoundPoolEchoHelper.playModulatedEcho(pool, 3, stereoSpread = 1f); idle(25 + 30 + 33)
        // 25 + 30 + 33 ms covers two echoes, so cancelling here blocks the third at 99 ms.
        SoundPoolEchoHelper.cancelCurrentEcho(); idle(1000)
        val (vols, rates) = log.drop(7).partition { it[0] == 'v' }
        // With spread 1, the louder side of each echo equals the volume without spread.
        assertEquals(listOf(0.85f, 0.723f), vols.map { it.split(" ").drop(1).maxOf(String::toFloat) })
        assertEquals(listOf("r 1.000", "r 1.050"), rates)
    }

    @Test
    fun soundPoolEchoHelper0() {
        // decay and rate change per echo until the volume falls under 0.05; the count ends it; cancel
        SoundPoolEchoHelper0.playWithEcho(pool, 4, decay = 0.5f, rateChange = 0.1f); idle(1000)
        // Decay 0.5 halves the volume per echo while the rate grows by 0.1. After 0.0625 the next
        // echo would be about 0.031, under 0.05, so four echoes follow the first play.
        assertEquals(listOf("4 1.000 1.000 1.000", "4 0.500 0.500 1.100", "4 0.250 0.250 1.200", "4 0.125 0.125 1.300", "4 0.063 0.063 1.400"), log)
        log.clear(); SoundPoolEchoHelper0.playWithEcho(pool, 4, echoCount = 2); idle(1000)
        // With the default decay and rate change, the volume stays at 1.000 and the rate drops 0.2
        // per echo; echoCount = 2 stops after two echoes.
        assertEquals(listOf("4 1.000 1.000 1.000", "4 1.000 1.000 0.800", "4 1.000 1.000 0.600"), log)
        log.clear(); SoundPoolEchoHelper0.playWithEcho(pool, 4); idle(30); SoundPoolEchoHelper0.cancelEcho(); idle(1000)
        // Cancelling 30 ms in leaves just two lines, and no later echo plays.
        assertEquals(2, log.size)
    }

    @Test
    fun toneGenerator() {
        val g = FxToneGenerator()
        assertArrayEquals(g.generateTone(440f, 1000, 0.5f, TONE_SINE, 44100), g.generateTone())
        // 16-bit little-endian: a 1 Hz square sampled 4 times, ±0.5
        assertArrayEquals(byteArrayOf(-1, 63, -1, 63, 1, -64, 1, -64), g.generateTone(1f, 1000, 0.5f, TONE_SQUARE, 4))
        // envelope of a constant +1: attack 441, decay 882, sustain 1764, release 1323 samples
        val b = g.generateToneWithADSR(1f, 100, 1f, 10, 20, 0.5f, 30, TONE_SQUARE)
        val s = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        // 100 ms at 44100 Hz is 4410 samples, or 8820 bytes, and 4410 − 441 − 882 − 1323 = 1764
        // samples are left for sustain. The checks expect 220/441 of full scale mid-attack, 32767
        // at 441, 0.75 mid-decay at 882, 0.5 from 1323 to the last sustain sample 3086, and near
        // zero at the end.
        assertEquals(listOf(8820, 0, 16346, 32767, 24575, 16383, 16383, 8210, 12),
            listOf(b.size) + listOf(0, 220, 441, 882, 1323, 3086, 3747, 4409).map { s[it].toInt() })
    }

    @Test
    fun audioSessionProvider() {
        // the track's session, its effects, clamped band levels, release
        val p = AudioSessionProvider
        p.initGlobalAudioEffects()
        val eq = p.equalizer!!
        p.initGlobalAudioEffects()
        // The second init keeps the same equalizer; session 7 comes from SessionTrack, and bass
        // boost and virtualizer start at strength 500.
        assertEquals(listOf(7, eq, true, 500, 500), listOf(p.audioSessionId, p.equalizer, eq.enabled, p.bassBoost!!.roundedStrength.toInt(), p.virtualizer!!.roundedStrength.toInt()))
        // Disabled first, so the next check shows that applying settings enables it again.
        eq.range(); eq.enabled = false
        // Six values for five bands: 2000 and -2000 are clamped to ±1500, and the sixth value is
        // dropped.
        p.applyEqualizerSettings(intArrayOf(2000, -2000, 300, 7, 8, 9))
        // A single value changes only band 0; bands 1 to 4 keep their earlier levels.
        p.applyEqualizerSettings(intArrayOf(100))
        assertEquals(listOf(true, 100, -1500, 300, 7, 8), listOf(eq.enabled) + eq.levels())
        p.release()
        assertEquals(listOf(null, null, null, true), listOf(p.equalizer, p.bassBoost, p.virtualizer, released(eq)))
        p.initGlobalAudioEffects()   // starts again after a release
        assertEquals(listOf(7, true), listOf(p.audioSessionId, p.equalizer!!.enabled))
        p.release()
    }

    @Test
    fun smartEqMapper() {
        // band by centre frequency (buckets half-open), clamped, missing entries 0, disabled untouched
        val e = Equalizer(0, 1).apply { range() }
        // Centre frequencies are in milliHertz: bands just under 150 Hz, at 150 Hz, just under 3
        // kHz, just under 6 kHz, and at 12 kHz.
        listOf(149_999, 150_000, 2_999_999, 5_999_999, 12_000_000).forEachIndexed { i, f -> e.setParameter(intArrayOf(Equalizer.PARAM_CENTER_FREQ, i), intArrayOf(f)) }
        val logical = intArrayOf(-2000, 2000, 300, 400, 500)
        // The equalizer is not enabled yet, so the mapper must leave band 4 at 9.
        e.setBandLevel(4, 9); SmartEqMapper.applyAdaptiveEQ(e, logical)
        assertEquals(9, e.getBandLevel(4).toInt())
        e.enabled = true; SmartEqMapper.applyAdaptiveEQ(e, logical)
        // 149.999 Hz and 150 Hz land in different buckets, so 150 Hz opens the upper one. Band 0
        // gets logical[0] clamped to −1500, band 1 gets logical[1] clamped to 1500, bands 2 and 3
        // get logical[3] and logical[4], and band 4 gets 0.
        assertEquals(listOf(-1500, 1500, 400, 500, 0), e.levels())
    }

    @Test
    @Config(shadows = [MadeReverbs::class])
    fun proAudioEffectManager() {
        val m = ProAudioEffectManager(RuntimeEnvironment.getApplication(), 9, pool)
        val eq = m.field<Equalizer>("equalizer"); val rv = m.field<PresetReverb>("reverb")
        fun state() = listOf(eq.enabled, rv.enabled, eq.getBandLevel(1).toInt(), rv.preset.toInt())
        // While both effects are disabled, these setters must change nothing: band 1 keeps 9 and
        // the preset stays 5.
        eq.setBandLevel(1, 9); m.setEqBandLevel(1, 300); m.setReverbPreset(2)
        assertEquals(listOf(false, false, 9, 5), state())
        m.setEqualizerEnabled(true); m.setReverbEnabled(true); m.setEqBandLevel(1, 300); m.setReverbPreset(2)
        assertEquals(listOf(true, true, 300, 2), state())
        // plain hit; delay echoes at 300/600/900 ms; flanger (over delay): its layers plus the manager's
        m.playWithEffects(pool, 5); idle(1000)
        m.setDelayEnabled(true); m.playWithEffects(pool, 5); idle(1000)
        // First the plain hit. Then, with delay on, the hit plays again at 1.000 with echoes at
        // 0.6, 0.24 and 0.096 (×0.4 each step), all at rate 2.330.
        assertEquals(listOf("5 1.000 1.000 2.330", "5 1.000 1.000 2.330", "5 0.600 0.600 2.330", "5 0.240 0.240 2.330", "5 0.096 0.096 2.330"), log)
        log.clear(); m.setFlangerEnabled(true); m.playWithEffects(pool, 5); idle(1000)
        // Each line is cut to left volume and rate; the order of all twelve pins how layers and
        // echoes interleave.
        assertEquals(listOf("1.000 2.330", "1.000 2.330", "0.595 1.001", "0.490 1.002", "0.385 1.002", "0.700 1.005", "0.280 1.003", "0.700 1.010", "0.175 1.003", "0.700 1.015", "0.700 1.020", "0.700 1.025"),
            log.map { it.split(" ").let { p -> p[1] + " " + p[3] } })
        m.release()
        // Both effects must be released, and no PresetReverb made during the test may be left
        // unreleased.
        assertEquals(listOf(true, true, 0), listOf(released(eq), released(rv), MadeReverbs.made.count { !released(it.reverb) }))
    }

    @Test
    fun flangerEffect() {
        // layers 4..12 ms apart at falling volume; a new trigger or cancel drops pending ones
        val f = FlangerEffect(pool)
        // The second trigger at 5 ms comes after the first layer (0.510 at rate 1.001) and drops
        // the rest; its own layers start at 0.2 × 0.51 = 0.102.
        f.trigger(6); idle(5); f.trigger(6, volume = 0.2f); idle(100)
        f.trigger(6); f.cancel(); idle(100)
        assertEquals(listOf("6 1.000 1.000 2.330", "6 0.510 0.510 1.001", "6 0.200 0.200 2.330", "6 0.102 0.102 1.001", "6 0.084 0.084 1.001", "6 0.066 0.066 1.002", "6 1.000 1.000 2.330"), log)
        // PlaneLoopSound: one hit a second on the Timer with the next parameter set, until stop
        log.clear(); val plane = FlangerEffect.PlaneLoopSound(f, FxTonePlayer(), 7)
        // waitFor(2) covers two hits a second apart on the Timer thread. The 1100 ms sleep after
        // stop is longer than one period, so any hit still scheduled would add a line.
        plane.start(); waitFor(2); plane.stop(); Thread.sleep(1100); idle(100)
        assertEquals(listOf("7 0.500 0.500 0.300", "7 0.500 0.500 1.200"), log)
    }
}
