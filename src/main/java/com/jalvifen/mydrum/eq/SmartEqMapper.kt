package com.jalvifen.mydrum.eq

import android.media.audiofx.Equalizer
import android.util.Log

/**
 * Smart EQ Mapper
 * Translates logical frequency bands to System EQ bands by their center frequency.
 * Works with any number of hardware bands.
 */
object SmartEqMapper {

    private const val TAG = "SmartEqMapper"

    /**
     * Apply adaptive EQ settings to the system equalizer.
     * 
     * @param equalizer The system equalizer instance.
     * @param logicalBands Array of gains (mB) per logical band, selected by band center frequency:
     *                     [0] < 150Hz
     *                     [1] < 400Hz
     *                     [2] < 1kHz
     *                     [3] < 3kHz
     *                     [4] < 6kHz
     *                     [5] < 12kHz
     *                     [6] >= 12kHz
     *                     Missing entries count as 0.
     */
    fun applyAdaptiveEQ(equalizer: Equalizer?, logicalBands: IntArray) {
        // A disabled equalizer is left untouched, so these gains are not applied or remembered.
        if (equalizer == null || !equalizer.enabled) {
            Log.w(TAG, "Equalizer is null or disabled")
            return
        }

        val count = equalizer.numberOfBands
        if (count <= 0) return

        // bandLevelRange returns [min, max] in millibels.
        val range = equalizer.bandLevelRange
        val minLevel = range[0]
        val maxLevel = range[1]
        
        Log.d(TAG, "Applying EQ. Bands: $count, Range: [$minLevel, $maxLevel]")

        for (bandIndex in 0 until count) {
            val bandShort = bandIndex.toShort()
            // getCenterFreq returns millihertz; for example, 60000 becomes 60 Hz, which falls in
            // bucket 0.
            val centerFreqRaw = equalizer.getCenterFreq(bandShort) // mHz
            val centerFreqHz = centerFreqRaw / 1000.0 // Hz

            // Map center frequency to logical value
            // Formula: Find which bucket this center frequency falls into.
            val logicalVal = when {
                // Buckets are half-open: a band centred exactly at 150 Hz uses index 1.
                centerFreqHz < 150 -> logicalBands.getOrNull(0) ?: 0     // Bass
                centerFreqHz < 400 -> logicalBands.getOrNull(1) ?: 0     // Low Mid
                centerFreqHz < 1000 -> logicalBands.getOrNull(2) ?: 0    // Mid
                centerFreqHz < 3000 -> logicalBands.getOrNull(3) ?: 0    // High Mid
                centerFreqHz < 6000 -> logicalBands.getOrNull(4) ?: 0    // Treble
                centerFreqHz < 12000 -> logicalBands.getOrNull(5) ?: 0   // Super High
                else -> logicalBands.getOrNull(6) ?: 0                   // Sizzle/Air
            }
            
            // Clamp value to hardware range
            val levelMb = logicalVal.coerceIn(minLevel.toInt(), maxLevel.toInt()).toShort()
            
            // A failure on one band is logged and the loop continues with the rest. A level of
            // 2000 with range [-1500, 1500] is clamped to 1500 beforehand.
            try {
                equalizer.setBandLevel(bandShort, levelMb)
                // Only the first and last bands are logged, to keep log output short.
                if (bandIndex == 0 || bandIndex == count - 1) {
                    Log.d(TAG, "Band $bandIndex (${centerFreqHz}kHz) set to $levelMb mB (Logic Val: $logicalVal)")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error setting band $bandIndex", e)
            }
        }
    }
}
