/*
 * Builds mono 16-bit little-endian PCM byte arrays from simple waveforms. The sample count is
 * sampleRate * duration / 1000, with the duration in milliseconds; 1000 ms at 44100 Hz gives 44100
 * samples and 88200 bytes. generateTone scales each waveform by a fixed amplitude.
 * generateToneWithADSR always uses 44100 Hz and multiplies each sample by an
 * attack-decay-sustain-release envelope. Both pick their waveform with the TONE_* codes and fall
 * back to sine for an unknown code.
 */
package com.jalvifen.mydrum.drum2

import kotlin.math.PI
import kotlin.math.sin

class FxToneGenerator {





    companion object {

        /**
         * Waveform codes read by both generators.
         */
        const val TONE_SINE = 0      // 正弦波
        const val TONE_SQUARE = 1    // 方波
        const val TONE_SAWTOOTH = 2  // 锯齿波
        const val TONE_TRIANGLE = 3  // 三角波
        const val TONE_NOISE = 4     // 噪声（用于打击乐）
    }

    fun generateTone(
        frequency: Float = 440f,
        duration: Int = 1000,
        amplitude: Float = 0.5f,
        toneType: Int = TONE_SINE,
        sampleRate : Int = 44100
    ): ByteArray {

        // Integer arithmetic truncates, e.g. 10 ms at 22050 Hz gives 220 samples.
        val totalSamples = sampleRate * duration / 1000
        val samples = ShortArray(totalSamples)

        for (i in 0 until totalSamples) {

            val time = i.toFloat() / sampleRate

            val value = when(toneType) {
                TONE_SINE -> generateSineWave(frequency, time, amplitude)
                TONE_SQUARE -> generateSquareWave(frequency, time, amplitude)
                TONE_SAWTOOTH -> generateSawtoothWave(frequency, time, amplitude)
                TONE_TRIANGLE -> generateTriangleWave(frequency, time, amplitude)
                TONE_NOISE -> generateNoise(amplitude)
                else -> generateSineWave(frequency, time, amplitude)

            }

            // A value in [-1, 1] maps to [-32767, 32767] with truncation toward zero.
            samples[i] = (value * Short.MAX_VALUE).toInt().toShort()


        }

        // 转换为16位PCM字节数组
        val byteArray = ByteArray(samples.size * 2)
        for (i in samples.indices) {
            val byteOffset = i * 2
            val sample = samples[i]

            // 小端字节序
            byteArray[byteOffset] = (sample.toInt() and 0xFF).toByte()
            // The low byte is written first, e.g. sample -2 (0xFFFE) becomes 0xFE, 0xFF.
            byteArray[byteOffset + 1] = ((sample.toInt() shr 8) and 0xFF).toByte()
        }

        return byteArray
    }

    fun generateSineWave(frequency: Float, time : Float, amplitude: Float): Float {

        // A standard sine of amplitude * sin(2πft) with no phase offset, so the first sample is 0.
        return amplitude * sin(frequency * 2 * PI.toFloat() * time)
    }

    private fun generateNoise(amplitude: Float): Float {

        // Math.random is in [0, 1), so this spans [-1, 1); each call is independent, giving white
        // noise.
        val randomValue = (Math.random().toFloat()) * 2 - 1 // -1.0 到 1.0

        return amplitude * randomValue

    }

    // 高级版本：带ADSR包络的音调生成
    fun generateToneWithADSR(
        frequency: Float = 440f,
        duration: Int = 1000,
        amplitude: Float = 0.5f,
        attackTime: Int = 50,    // 启音时间 (ms)
        decayTime: Int = 100,    // 衰减时间 (ms)
        sustainLevel: Float = 0.7f, // 持音水平 (0-1)
        releaseTime: Int = 200,  // 释音时间 (ms)
        toneType: Int = TONE_SINE
    ): ByteArray {
        val sampleRate = 44100
        val totalSamples = sampleRate * duration / 1000
        val samples = ShortArray(totalSamples)

        // With the defaults, attack is 2205 samples, decay 4410 and release 8820. That leaves
        // 28665 samples of sustain in a 44100-sample tone.
        val attackSamples = sampleRate * attackTime / 1000
        val decaySamples = sampleRate * decayTime / 1000
        val releaseSamples = sampleRate * releaseTime / 1000
        val sustainSamples = totalSamples - attackSamples - decaySamples - releaseSamples

        for (i in 0 until totalSamples) {
            val time = i.toFloat() / sampleRate
            val envelope: Float

            // ADSR包络计算
            when {
                i < attackSamples -> {
                    // 启音阶段
                    envelope = i.toFloat() / attackSamples
                }
                i < attackSamples + decaySamples -> {
                    // 衰减阶段
                    val decayProgress = (i - attackSamples).toFloat() / decaySamples
                    // Falls linearly from 1 to sustainLevel, e.g. halfway through decay with
                    // sustain 0.7 gives 0.85.
                    envelope = 1.0f - (1.0f - sustainLevel) * decayProgress
                }
                i < attackSamples + decaySamples + sustainSamples -> {
                    // 持音阶段
                    envelope = sustainLevel
                }
                else -> {
                    // 释音阶段
                    val releaseProgress = (i - attackSamples - decaySamples - sustainSamples).toFloat() / releaseSamples
                    // Falls linearly from sustainLevel toward 0 over the final releaseSamples
                    // samples.
                    envelope = sustainLevel * (1.0f - releaseProgress)
                }
            }

            val value = when (toneType) {
                TONE_SINE -> generateSineWave(frequency, time, 1.0f)
                TONE_SQUARE -> generateSquareWave(frequency, time, 1.0f)
                TONE_SAWTOOTH -> generateSawtoothWave(frequency, time, 1.0f)
                TONE_TRIANGLE -> generateTriangleWave(frequency, time, 1.0f)
                TONE_NOISE -> generateNoise(1.0f)
                else -> generateSineWave(frequency, time, 1.0f)
            }

            // The waveform is made at unit amplitude, and the envelope and amplitude scale it
            // together.
            samples[i] = (value * envelope * amplitude * Short.MAX_VALUE).toInt().toShort()
        }

        // 转换为字节数组
        val byteArray = ByteArray(samples.size * 2)
        for (i in samples.indices) {
            val byteOffset = i * 2
            val sample = samples[i]
            byteArray[byteOffset] = (sample.toInt() and 0xFF).toByte()
            byteArray[byteOffset + 1] = ((sample.toInt() shr 8) and 0xFF).toByte()
        }

        return byteArray

    }

    private fun generateSawtoothWave(
        frequency: Float,
        time: Float,
        amplitude: Float
    ): Float {
        val period = 1.0f / frequency
        // t is the phase within the current cycle, in [0, 1).
        val t = (time % period) / period
        return amplitude * (2 * t - 1)
    }

    private fun generateTriangleWave(
        frequency: Float,
        time: Float,
        amplitude: Float
    ): Float {
        val period = 1.0f / frequency
        val t = (time % period) / period
        // Rises from -1 to 1 over the first half cycle and falls back over the second, e.g. t =
        // 0.25 gives 0.
        return amplitude * (if (t < 0.5f) 4 * t - 1 else 3 - 4 * t)
    }


//    锯齿波
    fun generateSawWave(frequency: Float, time: Float, amplitude: Float) : Float{
        // Same phase ramp as generateSawtoothWave; neither generator calls this one.
        val t = (time % (1.0f/frequency)) / (1.0f / frequency)
        return amplitude * (2 * t - 1) // 从-1到1的斜坡
    }


//    Square Wave 方波
    fun generateSquareWave(frequency: Float, time: Float, amplitude: Float): Float {
        val period = 1.0f / frequency
        val phase = (time % period) / period

        // 50% duty cycle: +amplitude for the first half of each period, -amplitude for the second.
        return if (phase < 0.5f) {
            amplitude // 高电平
        } else {
            -amplitude // 低电平
        }

    }


}
