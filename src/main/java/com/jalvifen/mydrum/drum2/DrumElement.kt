/*
 * Holds the layout, motion and animation state of one on-screen element and advances that state
 * over time. triggerScaleAnimation sets a spring target and stamps the start times for the texture
 * and effect animations. A per-frame loop then calls updateScaleAnimation and updateFrameAnimation
 * with elapsed seconds. It also reads getTextureAnimationParams and getEffectProgress with the
 * current wall-clock milliseconds. The scale spring and the frame counter are driven by the dt
 * passed in. Ripple, spin, wave, pulse and effect progress are computed from
 * System.currentTimeMillis stamps instead. Mode names are plain strings checked against the
 * constants in the companion object.
 */
package com.jalvifen.mydrum.drum2

import android.graphics.Color
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.sin

/**
 * As a data class, its equals, hashCode and copy cover every constructor property, mutable
 * animation state included. Two elements with the same id therefore compare unequal once their
 * scale or frame counters differ. The screen coordinates start at zero, and nothing here derives
 * them from the normalized values.
 */
data class DrumElement(
    val id: Int,
    val type: String,  // 元素类型
    val normX: Float,  // 归一化X坐标 (0.0 - 1.0)
    val normY: Float,  // 归一化Y坐标 (0.0 - 1.0)
    val normR: Float,  // 归一化半径
    val resId: String,  // 资源名称，用于区分不同样式
    val baseImageResId : String,  // 基础图像资源名称（未击中状态）
    val reflectImageResId : String,  // 反射图像资源名称（击中状态）
    var screenX: Float = 0f,
    var screenY: Float = 0f,
    var screenR: Float = 0f,
    var tiltAngleX: Float = 0f, // 绕X轴旋转角度（弧度，上下倾斜）
    var tiltAngleY: Float = 0f, // 绕Y轴旋转角度（弧度，左右倾斜）
    var tiltAngleZ: Float = 0f, // 绕Z轴旋转角度（弧度，平面旋转）
    var angularVelocityX: Float = 0f, // 绕X轴角速度（弧度/秒）
    var angularVelocityY: Float = 0f, // 绕Y轴角速度（弧度/秒）
    var angularVelocityZ: Float = 0f, // 绕Z轴角速度（弧度/秒）
    var tiltDirectionX: Float = 0f, // X分量，控制上下倾斜 (-1.0 ~ 1.0)
    var tiltDirectionY: Float = 0f, // Y分量，控制左右倾斜 (-1.0 ~ 1.0)
    var tiltDirectionZ: Float = 0f,  // Z分量，控制旋转 (-1.0 ~ 1.0)
    var dragCoefficient: Float = 0.9f, // 阻尼系数，控制旋转停止的快慢
    var isInMotion: Boolean = false,
    var animFrameIndex: Int = 0,
    var animTimer: Float = 0f,
    var scale: Float = 1.0f,
    var targetScale: Float = 1.0f,
    var scaleVelocity: Float = 0f,
    var maxScale: Float = 1.2f,
    var scaleDuration: Float = 0.15f,
    var scaleDamping: Float = 0.8f,
    var isScaling: Boolean = false,
    var enableScaleAnim: Boolean = true,
    var textureResId: String = "",          // 纹理资源名称
    var textureFrames: Int = 0,             // 纹理帧数（动画纹理的总帧数）
    var textureColumns: Int = 0,            // 纹理列数（网格纹理时使用）
    var textureRows: Int = 0,               // 纹理行数（网格纹理时使用）
    var textureFrameWidth: Int = 0,         // 单帧宽度（像素）
    var textureFrameHeight: Int = 0,        // 单帧高度（像素）
    var textureAnimationType: String = "none", // 纹理动画类型：none, ripple(波纹), spin(旋转), wave(波浪), frame(帧动画), pulse(脉冲)
    var textureSpeed: Float = 1.0f,         // 动画速度
    var textureIntensity: Float = 0f,       // 动画强度
    var textureOffsetX: Float = 0f,         // 纹理X偏移（-1.0 ~ 1.0）
    var textureOffsetY: Float = 0f,         // 纹理Y偏移（-1.0 ~ 1.0）
    var textureScale: Float = 1.0f,         // 纹理缩放（0.1 ~ 3.0）
    var textureRotation: Float = 0f,        // 纹理旋转角度（度）
    var textureAlpha: Float = 1.0f,         // 纹理透明度（0.0 ~ 1.0）
    var textureBlendMode: String = "src_over", // 纹理混合模式：src_over, screen, multiply, add
    var textureLoop: Boolean = true,        // 纹理循环播放
    var textureReverse: Boolean = false,    // 纹理反向播放
    var texturePingPong: Boolean = false,   // 乒乓循环（来回播放）
    var currentFrame: Int = 0,              // 当前显示的帧（用于帧动画）
    var frameTimer: Float = 0f,             // 帧动画计时器
    var enableTextureAnim: Boolean = false, // 是否启用纹理动画
    var textureStartTime: Long = 0L,        // 纹理动画开始时间

    // ====================
    // 特效扩展参数
    // ====================
    var effectType: String = "none",        // 特效类型：none, glow(发光), shadow(阴影), blur(模糊), colorize(着色)
    var effectColor: Int = Color.WHITE,     // 特效颜色
    var effectIntensity: Float = 0f,        // 特效强度（0.0 ~ 1.0）
    var effectRadius: Float = 0f,           // 特效半径（像素）
    var effectDuration: Float = 0.5f,       // 特效持续时间（秒）
    var enableEffect: Boolean = false,       // 是否启用特效
    var animationStartTime: Long = 0L,       // 整体动画开始时间
    var effectStartTime: Long = 0L           // 特效开始时间
)
{
    // Clamps each weight into -1..1, so setTiltDirection(1.5f, -3f) stores 1 and -1. Leaving out
    // the Z weight resets tiltDirectionZ to 0 rather than keeping its old value.
    fun setTiltDirection(xWeight: Float, yWeight: Float, zWeight: Float = 0f) {
        this.tiltDirectionX = xWeight.coerceIn(-1f, 1f)
        this.tiltDirectionY = yWeight.coerceIn(-1f, 1f)
        this.tiltDirectionZ = zWeight.coerceIn(-1f, 1f)
    }
    // Does nothing unless enableEffect is set. getEffectProgress treats a zero stamp as never
    // started.
    fun startEffect() {
        if (!enableEffect) return
        effectStartTime = System.currentTimeMillis()
    }

    // Advances a damped spring by one semi-implicit Euler step: velocity is updated from the
    // acceleration first, then scale from the new velocity. Call it once per frame with dt in
    // seconds.
    fun updateScaleAnimation(dt: Float) {
        // Resting fast path: when no scaling is active and scale is within 0.001 of 1, snap to
        // exactly 1 and skip the physics.
        if (!isScaling && abs(scale - 1.0f) < 0.001f) {
            scale = 1.0f
            scaleVelocity = 0f
            return
        }
        val stiffness = 100.0f
        val energyLoss = 20f
        // Spring pull toward targetScale plus velocity damping. Right after triggerScaleAnimation
        // with defaults (scale 1, target 1.2, velocity about 2.667) and dt 0.016, this gives force
        // 20, damping -42.67 and acceleration -22.67. The result is velocity 2.304 and scale about
        // 1.037.
        val force = (targetScale - scale) * stiffness
        val damping = -scaleVelocity * scaleDamping * energyLoss
        val acceleration = force + damping
        scaleVelocity += acceleration * dt
        scale += scaleVelocity * dt
        // When scale passes a growing target, the target flips back to 1 and half the velocity is
        // reversed, turning growth into shrinking. The else branch ends the animation at exactly 1
        // once scale falls to or below it, so the spring never swings under 1.
        if (targetScale > 1.0f && scale >= targetScale) {
            targetScale = 1.0f
            scaleVelocity *= -0.5f
        } else if (targetScale <= 1.0f && scale <= 1.0f) {
            scale = 1.0f
            scaleVelocity = 0f
            isScaling = false
        }

        // Final settle check for a scale hovering near 1 with little velocity that never crosses
        // it.
        if (abs(scale - 1.0f) < 0.001f && abs(scaleVelocity) < 0.1f) {
            scale = 1.0f
            scaleVelocity = 0f
            isScaling = false
        }
    }

    // Every argument overwrites its field, so any parameter not passed returns to the default
    // given here. These defaults differ from the constructor: frames, columns and rows default to
    // 1 rather than 0.
    fun setTextureEffectParams(
        textureResId: String = "",
        textureFrames: Int = 1,
        textureColumns: Int = 1,
        textureRows: Int = 1,
        textureFrameWidth: Int = 0,
        textureFrameHeight: Int = 0,
        textureType: String = "none",
        textureSpeed: Float = 1.0f,
        textureIntensity: Float = 0f,
        textureOffsetX: Float = 0f,
        textureOffsetY: Float = 0f,
        textureScale: Float = 1.0f,
        textureRotation: Float = 0f,
        textureAlpha: Float = 1.0f,
        textureBlendMode: String = "src_over",
        textureLoop: Boolean = true,
        textureReverse: Boolean = false,
        texturePingPong: Boolean = false,
        enableTexture: Boolean = false,
        effectType: String = "none",
        effectColor: Int = Color.WHITE,
        effectIntensity: Float = 0f,
        effectRadius: Float = 0f,
        effectDuration: Float = 0.5f,
        enableEffect: Boolean = false
    ) {
        this.textureResId = textureResId
        // Frames, columns and rows are kept at 1 or more because updateFrameAnimation and the
        // FRAME branch of getTextureAnimationParams divide or take remainders by them.
        this.textureFrames = textureFrames.coerceAtLeast(1)
        this.textureColumns = textureColumns.coerceAtLeast(1)
        this.textureRows = textureRows.coerceAtLeast(1)
        this.textureFrameWidth = textureFrameWidth.coerceAtLeast(0)
        this.textureFrameHeight = textureFrameHeight.coerceAtLeast(0)
        // Unknown names fall back to none. These literals must stay in step with
        // TextureAnimationType, which the update and read methods compare against.
        this.textureAnimationType = when (textureType) {
            "ripple", "spin", "wave", "frame", "pulse" -> textureType
            else -> "none"
        }
        // Bounding speed to 0.1..60 keeps the frame time 1/speed between about 0.0167 s and 10 s.
        this.textureSpeed = textureSpeed.coerceIn(0.1f, 60.0f)
        this.textureIntensity = textureIntensity.coerceIn(0.0f, 1.0f)
        // Offsets and rotation are stored unclamped, unlike the other numeric inputs.
        this.textureOffsetX = textureOffsetX
        this.textureOffsetY = textureOffsetY
        this.textureScale = textureScale.coerceIn(0.1f, 3.0f)
        this.textureRotation = textureRotation
        this.textureAlpha = textureAlpha.coerceIn(0.0f, 1.0f)
        this.textureBlendMode = when (textureBlendMode) {
            "screen", "add", "multiply" -> textureBlendMode
            else -> "src_over"
        }
        this.textureLoop = textureLoop
        this.textureReverse = textureReverse
        this.texturePingPong = texturePingPong
        this.enableTextureAnim = enableTexture

        // Effect names are filtered the same way, against the EffectType values.
        this.effectType = when (effectType) {
            "shadow", "colorize", "blur", "glow" -> effectType
            else -> "none"
        }
        this.effectColor = effectColor
        this.effectIntensity = effectIntensity.coerceIn(0.0f, 1.0f)
        this.effectRadius = effectRadius.coerceIn(0f, 50f)
        // A duration of at least 0.1 s keeps the division in getEffectProgress away from zero.
        this.effectDuration = effectDuration.coerceIn(0.1f, 5.0f)
        this.enableEffect = enableEffect
        // The frame position is rewound, but textureStartTime is not; restarting the timed modes
        // needs startTextureAnimation.
        this.currentFrame = 0
        this.frameTimer = 0f
    }
    // Stamps the wall-clock start used by the time-based modes and rewinds the frame counter, but
    // only when texture animation is enabled.
    fun startTextureAnimation() {
        if (!enableTextureAnim) return
        textureStartTime = System.currentTimeMillis()
        currentFrame = 0
        frameTimer = 0f
    }

    // Steps the sprite frame counter for frame mode only; the other modes take their motion from
    // elapsed time.
    fun updateFrameAnimation(dt: Float) {
        if (!enableTextureAnim || textureAnimationType != TextureAnimationType.FRAME) return
        val totalFrames = textureFrames
        if (totalFrames <= 1) return
        // At most one frame advances per call, and leftover time stays in frameTimer, so a long dt
        // is caught up over the following calls. At speed 10, each frame lasts 0.1 s.
        val frameTime = 1.0f / textureSpeed
        frameTimer += dt
        if (frameTimer >= frameTime) {
            frameTimer -= frameTime
            // Pingpong rewrites textureReverse itself to turn around. With 4 frames the sequence
            // is 0,1,2,3,2,1,0,1: stepping past 3 lands on 2 going back, and stepping below 0
            // lands on 1 going forward.
            if (texturePingPong) {
                // 乒乓循环（来回播放）
                if (textureReverse) {
                    currentFrame--
                    if (currentFrame < 0) {
                        currentFrame = 1
                        textureReverse = false
                    }
                } else {
                    currentFrame++
                    if (currentFrame >= totalFrames) {
                        currentFrame = totalFrames - 2
                        textureReverse = true
                    }
                }
            } else {
                // 正常或反向循环
                if (textureReverse) {
                    currentFrame--
                    if (currentFrame < 0) {
                        // Without looping, a reverse run holds at frame 0 and a forward run holds
                        // at the last frame.
                        currentFrame = if (textureLoop) totalFrames - 1 else 0
                    }
                } else {
                    currentFrame++
                    if (currentFrame >= totalFrames) {
                        currentFrame = if (textureLoop) 0 else totalFrames - 1
                    }
                }
            }
        }
    }

    // currentTime is in wall-clock milliseconds. A zero start stamp means the animation was never
    // started, so only alpha and offsets come back, with scale 1 and rotation 0.
    fun getTextureAnimationParams(currentTime: Long): TextureAnimationParams {
        if (!enableTextureAnim || textureStartTime == 0L) {
            return TextureAnimationParams(alpha = textureAlpha, offsetX = textureOffsetX, offsetY = textureOffsetY)
        }
        // Elapsed seconds. In the periodic modes, phase is the fractional part of elapsed × speed,
        // so speed counts cycles per second.
        val elapsed = (currentTime - textureStartTime) / 1000f
        return when (textureAnimationType) {
            TextureAnimationType.RIPPLE -> {
                val phase = (elapsed * textureSpeed) % 1.0f
                // Four sine cycles per phase, decaying by exp(-2 × seconds) and peaking at 0.3 ×
                // intensity. With intensity 1, speed 1 and elapsed 0.0625 s, phase 0.0625 gives
                // sine 1 and scale 1 + 0.3 × 0.8825 ≈ 1.265. textureScale is ignored here.
                val scaleMod = 1.0f + textureIntensity * 0.3f * sin(phase * 2 * Math.PI.toFloat() * 4) * exp(-elapsed * 2f)
                TextureAnimationParams(
                    scale = scaleMod,
                    rotation = textureRotation,
                    alpha = textureAlpha,
                    offsetX = textureOffsetX,
                    offsetY = textureOffsetY
                )
            }
            TextureAnimationType.SPIN -> {
                val phase = (elapsed * textureSpeed) % 1.0f
                // The rotation in degrees climbs from the base angle by up to 360 × intensity and
                // restarts at the base every phase. Speed 0.5, intensity 1 and elapsed 1.5 s give
                // phase 0.75, which adds 270 degrees.
                val rotationAngle = textureRotation + phase * 360f * textureIntensity
                TextureAnimationParams(
                    scale = textureScale,
                    rotation = rotationAngle,
                    alpha = textureAlpha,
                    offsetX = textureOffsetX,
                    offsetY = textureOffsetY
                )
            }
            TextureAnimationType.WAVE -> {
                val phase = (elapsed * textureSpeed) % 1.0f
                // Two sine cycles per phase, moving scale by at most 0.1 × intensity around 1.
                val waveOffset = textureIntensity * 0.1f * sin(phase * 4 * Math.PI.toFloat())
                TextureAnimationParams(
                    scale = 1.0f + waveOffset,
                    rotation = textureRotation,
                    alpha = textureAlpha,
                    offsetX = textureOffsetX,
                    offsetY = textureOffsetY
                )
            }
            TextureAnimationType.FRAME -> {
                // Maps the frame index onto a grid read row by row. With 4 columns and 64 × 64
                // frames, frame 5 sits in column 1, row 1, at pixel 64, 64.
                val frameIndex = currentFrame % textureFrames
                val safeFrameIndex = frameIndex.coerceIn(0, textureFrames - 1)
                val frameX = (safeFrameIndex % textureColumns) * textureFrameWidth
                val frameY = (safeFrameIndex / textureColumns) * textureFrameHeight
                val maxX = textureColumns * textureFrameWidth
                val maxY = textureRows * textureFrameHeight
                // A frame outside the grid falls back to frame 0 at the origin, for example when
                // rows are too few for the frame count or the frame size is 0.
                if (frameX < maxX && frameY < maxY) {
                    TextureAnimationParams(
                        scale = textureScale,
                        rotation = textureRotation,
                        alpha = textureAlpha,
                        offsetX = textureOffsetX,
                        offsetY = textureOffsetY,
                        currentFrame = safeFrameIndex,
                        frameX = frameX,
                        frameY = frameY
                    )
                } else {
                    TextureAnimationParams(
                        scale = textureScale,
                        rotation = textureRotation,
                        alpha = textureAlpha,
                        offsetX = textureOffsetX,
                        offsetY = textureOffsetY,
                        currentFrame = 0,
                        frameX = 0,
                        frameY = 0
                    )
                }
            }
            TextureAnimationType.PULSE -> {
                val phase = (elapsed * textureSpeed) % 1.0f
                // One sine cycle per phase, moving scale by at most 0.2 × intensity around 1.
                val pulseScale = 1.0f + textureIntensity * 0.2f * sin(phase * 2 * Math.PI.toFloat())
                TextureAnimationParams(
                    scale = pulseScale,
                    rotation = textureRotation,
                    alpha = textureAlpha,
                    offsetX = textureOffsetX,
                    offsetY = textureOffsetY
                )
            }
            else -> TextureAnimationParams(
                scale = textureScale,
                rotation = textureRotation,
                alpha = textureAlpha,
                offsetX = textureOffsetX,
                offsetY = textureOffsetY
            )
        }
    }

    // Returns eased progress from 0 to 1 over effectDuration seconds. It is 0 when the effect is
    // disabled or not started, and it holds at 1 after the duration ends.
    fun getEffectProgress(currentTime: Long): Float {
        if (!enableEffect || effectStartTime == 0L) return 0f
        val elapsed = (currentTime - effectStartTime) / 1000f
        val progress = (elapsed / effectDuration).coerceIn(0f, 1f)

        // Quadratic ease-in-out: 0.25 maps to 0.125, 0.5 maps to 0.5 from both halves, and 0.75
        // maps to 1 − 0.5²/2 = 0.875.
        return if (progress < 0.5f) {
            2f * progress * progress
        } else {
            1f - (1f - (progress * 2f - 1f)).let { it * it } / 2f
        }
    }

    // The single enableScaleAnim gate also covers the texture and effect timers, so with it off
    // none of the three start.
    fun triggerScaleAnimation() {
        if (!enableScaleAnim) return
        isScaling = true
        targetScale = maxScale
        startTextureAnimation()
        startEffect()
        // The starting velocity covers the scale gap in half of scaleDuration: with defaults, 0.2
        // / 0.075 ≈ 2.667 per second, which the damped spring then slows.
        val deltaScale = maxScale - 1.0f
        val targetPhase = scaleDuration * 0.5f
        scaleVelocity = deltaScale / targetPhase
    }

    // frameX and frameY are pixel offsets into the texture grid and stay 0 outside frame mode.
    data class TextureAnimationParams(
        val scale: Float = 1.0f,
        val rotation: Float = 0f,
        val alpha: Float = 1.0f,
        val offsetX: Float = 0f,
        val offsetY: Float = 0f,
        val currentFrame: Int = 0,
        val frameX: Int = 0,
        val frameY: Int = 0
    )

    // 兼容单轴访问，取X轴分量
    val tiltAngle: Float get() = tiltAngleX
    val angularVelocity: Float get() = angularVelocityX

    // Holds a color table plus the string constants for the animation, effect and blend-mode names
    // stored in the element's fields.
    companion object {
        val COLORS = mapOf(
            "background" to Color.parseColor("#38404A"),
        )

        /**
         * Compared by string equality with textureAnimationType.
         */
        object TextureAnimationType {
            const val NONE = "none"
            const val RIPPLE = "ripple"
            const val SPIN = "spin"
            const val WAVE = "wave"
            const val FRAME = "frame"
            const val PULSE = "pulse"
        }

        object EffectType {
            const val NONE = "none"
            const val GLOW = "glow"
            const val SHADOW = "shadow"
            const val BLUR = "blur"
            const val COLORIZE = "colorize"
        }

        /**
         * The values setTextureEffectParams accepts for textureBlendMode; any other value becomes
         * src_over.
         */
        object BlendMode {
            const val SRC_OVER = "src_over"
            const val SCREEN = "screen"
            const val MULTIPLY = "multiply"
            const val ADD = "add"
        }
    }
}
