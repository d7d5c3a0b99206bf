/*
 * Draws a red filled circle centred in the view, with its radius and alpha set by progress. Until
 * startGlowing runs, progress stays 1, so the circle is full size and opaque. After that, progress
 * runs 0 to 1 and back, 800 ms each way, and every step redraws, until the view is detached.
 */
package com.jalvifen.mydrum.rec

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import kotlin.math.min

/**
 * Recording indicator: a red circle that pulses in size and alpha once startGlowing is called.
 */
class GlowingCircleView(context: Context) : View(context) {
    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = Color.RED
    }

    // 0 = smallest and faintest, 1 = full size and opaque
    private var progress = 1f
    private var animator: ValueAnimator? = null

    fun startGlowing() {
        // Cancels an earlier animator first, so repeated calls never leave two animators writing
        // progress.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 800
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val maxRadius = min(width, height) / 2f
        // Alpha goes from 80 at progress 0 to 255 at 1.
        paint.alpha = (80 + 175 * progress).toInt()
        // The radius runs from 60% to 100% of half the shorter side; for example, a 200×100 px
        // view at progress 0 gives 50 × 0.6 = 30 px.
        canvas.drawCircle(width / 2f, height / 2f, maxRadius * (0.6f + 0.4f * progress), paint)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
    }
}
