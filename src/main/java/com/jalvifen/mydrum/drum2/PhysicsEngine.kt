package com.jalvifen.mydrum.drum2

import kotlin.math.abs
import kotlin.math.pow

/**
 * Hit response and per-frame animation of a DrumElement, driven only by the element's own state.
 * The tilt angles rest at 0; a hit kicks them along tiltDirection and a damped spring brings them
 * back.
 */
object PhysicsEngine {
    // 击打图显示时长（秒）
    private const val HIT_FRAME_TIME = 0.1f
    // Starting angular speed (rad/s) for a tilt direction of 1, about 10° of swing.
    private const val WOBBLE_IMPULSE = 3f
    // Spring pulling the tilt back to 0.
    private const val WOBBLE_STIFFNESS = 300f
    private const val REST_ANGLE = 0.001f
    private const val REST_VELOCITY = 0.02f

    /**
     * x and y are the touch point; the response depends only on the element's settings.
     */
    fun applyImpulse(elem: DrumElement, x: Float, y: Float) {
        // 缩放动画（同时启动纹理与特效）
        elem.triggerScaleAnimation()
        // 显示击打图
        elem.animFrameIndex = 1
        elem.animTimer = HIT_FRAME_TIME
        // 按倾斜方向摆动
        elem.angularVelocityX = elem.tiltDirectionX * WOBBLE_IMPULSE
        elem.angularVelocityY = elem.tiltDirectionY * WOBBLE_IMPULSE
        elem.angularVelocityZ = elem.tiltDirectionZ * WOBBLE_IMPULSE
        elem.isInMotion = true
    }

    fun update(elem: DrumElement, dt: Float) {
        elem.updateScaleAnimation(dt)
        elem.updateFrameAnimation(dt)

        // 击打图计时结束后恢复基础图
        if (elem.animTimer > 0f) {
            elem.animTimer -= dt
            if (elem.animTimer <= 0f) {
                elem.animTimer = 0f
                elem.animFrameIndex = 0
            }
        }

        if (elem.isInMotion) {
            updateWobble(elem, dt)
        }
    }

    // dragCoefficient is the velocity kept per 1/60 s frame, scaled here to the actual dt.
    private fun updateWobble(elem: DrumElement, dt: Float) {
        val drag = elem.dragCoefficient.pow(dt * 60f)
        elem.angularVelocityX = (elem.angularVelocityX - elem.tiltAngleX * WOBBLE_STIFFNESS * dt) * drag
        elem.angularVelocityY = (elem.angularVelocityY - elem.tiltAngleY * WOBBLE_STIFFNESS * dt) * drag
        elem.angularVelocityZ = (elem.angularVelocityZ - elem.tiltAngleZ * WOBBLE_STIFFNESS * dt) * drag
        elem.tiltAngleX += elem.angularVelocityX * dt
        elem.tiltAngleY += elem.angularVelocityY * dt
        elem.tiltAngleZ += elem.angularVelocityZ * dt

        val atRest = abs(elem.tiltAngleX) < REST_ANGLE && abs(elem.tiltAngleY) < REST_ANGLE &&
            abs(elem.tiltAngleZ) < REST_ANGLE && abs(elem.angularVelocityX) < REST_VELOCITY &&
            abs(elem.angularVelocityY) < REST_VELOCITY && abs(elem.angularVelocityZ) < REST_VELOCITY
        if (atRest) {
            elem.tiltAngleX = 0f
            elem.tiltAngleY = 0f
            elem.tiltAngleZ = 0f
            elem.angularVelocityX = 0f
            elem.angularVelocityY = 0f
            elem.angularVelocityZ = 0f
            elem.isInMotion = false
        }
    }
}
