/*
 * Places drum pads on screen from configuration maps and turns finger-down events into hits.
 * initialize turns each map into a DrumElement whose position and radius are given in pixels,
 * measured from the view centre and scaled by half the shorter side. handleTouch sends each new
 * finger-down point to checkHit, which tests it against every element's tilted outline. On a hit
 * it applies an impulse through PhysicsEngine and calls onHitListener. initialize must run before
 * touches arrive, or the element list is empty and nothing is hit, and updatePhysics advances the
 * animation each frame.
 */
package com.jalvifen.mydrum.drum2

import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

// 鼓点布局与碰撞检测
class DrumLayoutManager(private val context: Context, private val width: Int, private val height: Int) {
    /**
     * Filled only by initialize, in input order, and that order also decides the order of hit
     * callbacks when pads overlap.
     */
    val elements = mutableListOf<DrumElement>()
    /**
     * When null, a hit still gets its impulse but nothing else is told.
     */
    var onHitListener: ((DrumElement) -> Unit)? = null

    // 多点触控追踪
    private val touchPoints = mutableMapOf<Int, Pair<Float, Float>>()

    private val centerX = width / 2f
    private val centerY = height / 2f
    /**
     * Half the shorter side: on a 1080×1920 view this is 540, so one normalized unit is 540 px on
     * both axes.
     */
    private val scaleBase = min(width, height) / 2f

    // 全局缩小系数
    private val GLOBAL_SCALE_FACTOR = 0.75f  // 将鼓点尺寸缩小到75%

    /**
     * 初始化鼓点（按传入顺序）
     */
    fun initialize(rawTriggers: List<Map<String, Any>>) {
        // Clearing first means a second call replaces the layout instead of adding to it.
        elements.clear()
        // Maps without "type" are skipped but still use up an index, so ids can have gaps: if the
        // second map has no type, the third becomes id 2.
        rawTriggers.forEachIndexed { index, raw ->
            if (raw.containsKey("type")) {
                // The required keys use hard casts, so a missing value or a wrong type, such as x
                // stored as the Int 1 instead of 1f, throws here.
                val elem = DrumElement(
                    index,
                    raw["type"] as String,
                    raw["x"] as Float,
                    raw["y"] as Float,
                    raw["r"] as Float,
                    raw["resId"] as String,
                    raw["baseImageResId"] as String,
                    raw["reflectImageResId"] as String
                )
                // 从raw数据读取倾斜方向参数
                val angleX = raw["tiltX"] as? Float ?: 0f
                val angleY = raw["tiltY"] as? Float ?: 0f
                val angleZ = raw["tiltZ"] as? Float ?: 0f
                // Optional keys use safe casts, so a wrong type such as a Double tilt falls back
                // to the default exactly like a missing key.
                elem.setTiltDirection(angleX, angleY, angleZ)
                // 读取动画参数
                elem.enableScaleAnim = raw["enableScaleAnim"] as? Boolean ?: true
                elem.maxScale = raw["maxScale"] as? Float ?: 1.2f
                elem.scaleDuration = raw["scaleDuration"] as? Float ?: 0.15f
                elem.scaleDamping = raw["scaleDamping"] as? Float ?: 0.8f
                
                // 读取纹理特效参数
                val textureResId = raw["textureResId"] as? String ?: ""
                val textureFrames = raw["textureFrames"] as? Int ?: 1
                val textureColumns = raw["textureColumns"] as? Int ?: 1
                val textureRows = raw["textureRows"] as? Int ?: 1
                val textureFrameWidth = raw["textureFrameWidth"] as? Int ?: 0
                val textureFrameHeight = raw["textureFrameHeight"] as? Int ?: 0
                val textureAnimationType = raw["textureAnimationType"] as? String ?: "none"
                val textureSpeed = raw["textureSpeed"] as? Float ?: 1.0f
                val textureIntensity = raw["textureIntensity"] as? Float ?: 0f
                val textureOffsetX = raw["textureOffsetX"] as? Float ?: 0f
                val textureOffsetY = raw["textureOffsetY"] as? Float ?: 0f
                val textureScale = raw["textureScale"] as? Float ?: 1f
                val textureRotation = raw["textureRotation"] as? Float ?: 0f
                val textureAlpha = raw["textureAlpha"] as? Float ?: 1f
                val textureBlendMode = raw["textureBlendMode"] as? String ?: "src_over"
                val textureLoop = raw["textureLoop"] as? Boolean ?: true
                val textureReverse = raw["textureReverse"] as? Boolean ?: false
                val texturePingPong = raw["texturePingPong"] as? Boolean ?: false
                val enableTextureAnim = raw["enableTextureAnim"] as? Boolean ?: false
                val effectType = raw["effectType"] as? String ?: "none"
                val effectColor = raw["effectColor"] as? Int ?: Color.WHITE
                val effectIntensity = raw["effectIntensity"] as? Float ?: 0f
                val effectRadius = raw["effectRadius"] as? Float ?: 0f
                val effectDuration = raw["effectDuration"] as? Float ?: 0.5f
                val enableEffect = raw["enableEffect"] as? Boolean ?: false
                
                elem.setTextureEffectParams(
                    textureResId, textureFrames, textureColumns, textureRows,
                    textureFrameWidth, textureFrameHeight, textureAnimationType,
                    textureSpeed, textureIntensity, textureOffsetX, textureOffsetY,
                    textureScale, textureRotation, textureAlpha, textureBlendMode,
                    textureLoop, textureReverse, texturePingPong, enableTextureAnim,
                    effectType, effectColor, effectIntensity, effectRadius,
                    effectDuration, enableEffect
                )

                // Runs after maxScale is read, so turning the animation off overrides any
                // configured maxScale.
                if (!elem.enableScaleAnim) {
                    elem.maxScale = 1f
                }

                // 限制标准化坐标与半径的范围
                val limitX = elem.normX.coerceIn(-1.95f, 3.89f)
                // Out-of-range values are clamped rather than rejected: a normY of 1.2 becomes
                // 0.85, and a radius below 0.12 becomes 0.12.
                val limitY = elem.normY.coerceIn(-0.85f, 0.85f)
                val limitR = elem.normR.coerceIn(0.12f, 50.0f)

                // 计算初始屏幕坐标（标准化坐标 × 基础缩放因子）
                elem.screenX = centerX + limitX * scaleBase
                elem.screenY = centerY + limitY * scaleBase
                val scaleRatio = context.resources.displayMetrics.density
                elem.screenR = scaleBase * GLOBAL_SCALE_FACTOR * (1f / scaleRatio)
                // 初始半径应用全局缩小系数
                elem.screenR = limitR * scaleBase * GLOBAL_SCALE_FACTOR
                // With scaleBase 540 and centre (540, 960), the values normX 0.5, normY −0.2 and
                // normR 0.2 give a screen point of (810, 852) and a radius of 0.2 × 540 × 0.75 =
                // 81 px.
                elements.add(elem)
            }
        }
    }

    /**
     * 处理触控事件
     */
    fun handleTouch(event: MotionEvent) {
        // Only a pointer going down tests for hits, so sliding a finger onto a pad does not play
        // it, and each finger is tested once per press.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                val index = event.actionIndex
                val id = event.getPointerId(index)
                val x = event.getX(index)
                val y = event.getY(index)
                touchPoints[id] = Pair(x, y)
                checkHit(x, y)  // 单次检测，不循环
            }
            MotionEvent.ACTION_MOVE -> {
                // 索引追踪每个手指位置
                for (i in 0 until event.pointerCount) {
                    val id = event.getPointerId(i)
                    touchPoints[id] = Pair(event.getX(i), event.getY(i))
                    // 移动不触发碰撞，仅更新位置
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                // For ACTION_UP, actionIndex is 0, the last pointer still down.
                val id = event.getPointerId(event.actionIndex)
                touchPoints.remove(id)
            }
        }
    }

    /**
     * 碰撞检测：所有命中的鼓点都会触发
     */
    private fun checkHit(x: Float, y: Float) {
        // 按初始化顺序遍历
        for (elem in elements) {
            // Every element is tested, not only the first one that matches, so a touch where two
            // pads overlap plays both, in list order.
            val dx = x - elem.screenX
            val dy = y - elem.screenY

            // 按倾斜角度换算到局部坐标
            val cosX = cos(elem.tiltAngleX)
            val sinX = sin(elem.tiltAngleX)
            // Angles are in radians. With both tilts at 0, localX = dx and localY = dy, a plain
            // circle. A tilt foreshortens the drawn drum by its cosine, so the offset is divided by
            // it: if cos(tiltAngleX) = 0.5, only points up to r/2 away vertically count as hits.
            val localX = dx / cos(elem.tiltAngleY) - dy * sinX * sin(elem.tiltAngleY)
            // At a tilt of exactly π/2 the cosine is 0, so this gives infinity or NaN, and both
            // fail the <= test below, so there is no hit.
            val localY = dy / cosX

            val distSq = localX * localX + localY * localY

            val baseR = elem.screenR
            val expand = baseR * 0.05f
            // (r + 5%)²: for r = 100 px the reach is 105 px.
            val expandedRSq = (baseR + expand) * (baseR + expand)

            if (distSq <= expandedRSq) {
                // The impulse gets the raw touch point in screen pixels, not the local
                // coordinates.
                PhysicsEngine.applyImpulse(elem, x, y)  // 触发动画
                onHitListener?.invoke(elem)  // 发送声音
            }
        }
    }

    /**
     * 兜底检测
     */
    private fun fallbackHitCheck(elem: DrumElement, x: Float, y: Float) {
        val dx = x - elem.screenX
        val dy = y - elem.screenY
        val cosAngle = cos(elem.tiltAngle)
        val sinAngle = sin(elem.tiltAngle)
        val rotX = dx * cosAngle - dy * sinAngle
        // This is a pure rotation, so rotX² + rotY² equals dx² + dy², and the test is a plain
        // circle of radius 1.15 × r around the centre.
        val rotY = dx * sinAngle + dy * cosAngle

        val r = elem.screenR  // 使用像素尺寸
        val distSq = rotX * rotX + rotY * rotY
        val expand = r * 0.15f  // 兜底扩大15%
        // (r + 15%)²: for r = 100 px the limit is 115 px.
        val expandedRSq = (r + expand) * (r + expand)

        if (distSq <= expandedRSq) {
            PhysicsEngine.applyImpulse(elem, x, y)
            onHitListener?.invoke(elem)
        }
    }

    /**
     * 更新物理状态（整合动画）
     */
    fun updatePhysics(dt: Float) {
        // dt is passed unchanged to PhysicsEngine.update for each element in list order, and the
        // manager keeps no timing of its own.
        elements.forEach { elem ->
            PhysicsEngine.update(elem, dt)
        }
    }
}
