/*
 * Draws a drum kit over a background image and keeps it animating. Each frame paints the
 * background, moves the layout manager's physics forward by a fixed 1/60 s step, and draws every
 * element through its own canvas transform, with effect and texture layers that are optional.
 * Touches go directly to the layout manager, so setLayoutManager or setLayoutManagerAndRedraw must
 * run before the first touch; the lateinit field is read there without a check. Element images are
 * loaded lazily into a cache keyed by asset path while drawing on the UI thread. The background
 * can be replaced synchronously or from a worker thread.
 */
package com.jalvifen.mydrum.drum2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import java.io.IOException

class DrumPadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    // 布局管理器（统一管理所有元素）
    private lateinit var layoutManager: DrumLayoutManager

    // 背景图
    private var backgroundBitmap: Bitmap? = null


    // 绘图工具
    private val bgPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    /**
     * Shared by the main image draw and the gray fallback circle; the fallback changes its color,
     * which carries over to later elements.
     */
    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    private val strokePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
    }

    // 上一帧绘制时间
    private var lastFrameTime = System.currentTimeMillis()

    // Counts setBackgroundSafely calls, so only the newest load's result is shown.
    private var backgroundLoads = 0

    /**
     * Holds each asset path's decoded bitmap after its first successful load. Failed loads are not
     * stored, so a missing asset is retried on every frame that needs it.
     */
    private val bitmapCache = mutableMapOf<String, Bitmap>()
    private val activeBitmaps = mutableSetOf<Bitmap>()

    /**
     * 立即请求重绘
     */
    fun requestImmediateRedraw() {
        invalidate()
        Log.d("DrumPadView", "立即请求重绘视图")
    }

    /**
     * 延迟请求重绘
     */
    fun requestDelayedRedraw(delayMillis: Long = 0) {
        // Zero or negative delays redraw at once; any other delay is posted to the view's message
        // queue.
        if (delayMillis <= 0) {
            invalidate()
        } else {
            this.postDelayed({
                invalidate()
            }, delayMillis)
        }
    }

    /**
     * 强制刷新并清除缓存
     */
    fun forceRefreshWithCacheClear() {
        // 清除位图缓存
        bitmapCache.clear()

        // The background is dropped only when it is not yet recycled. A recycled one stays in the
        // field, but onDraw treats it as absent anyway.
        backgroundBitmap?.let {
            if (!it.isRecycled) {
                // 释放旧的背景图
                backgroundBitmap = null
            }
        }

        // 请求重绘
        invalidate()
        Log.d("DrumPadView", "强制刷新并清除缓存完成")
    }

    /**
     * 设置布局管理器并触发重绘
     */
    fun setLayoutManagerAndRedraw(manager: DrumLayoutManager) {
        layoutManager = manager
        invalidate()
        Log.d("DrumPadView", "布局管理器已更新并请求重绘")
    }

    /**
     * 安全设置背景（在后台线程加载）
     */
    fun setBackgroundSafely(assetPath: String) {
        backgroundBitmap = null // 清除旧背景
        val load = ++backgroundLoads

        // 异步加载背景图
        Thread {
            val bitmap = AssetResourceLoader.loadBitmapFromAssets(context, assetPath)
            // post runs on the UI thread, so backgroundBitmap is only replaced there. Frames drawn
            // during loading get the black fill because the field was cleared first. A load that
            // finishes after a newer call is dropped.
            post {
                if (load != backgroundLoads) return@post
                backgroundBitmap = bitmap
                invalidate()
            }
        }.start()
    }

    fun setLayoutManager(manager: DrumLayoutManager) {
        layoutManager = manager
        invalidate()
    }

    /**
     * 设置背景图（从assets加载）
     */
    fun setBackground(assetPath: String) {
        // Decodes on the calling thread, which stalls the UI if called from it;
        // setBackgroundSafely moves the decode off that thread.
        backgroundBitmap = AssetResourceLoader.loadBitmapFromAssets(context, assetPath)

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 绘制背景
        canvas.drawColor(DrumElement.COLORS["background"]!!)
        // The bitmap is stretched to the view's full width and height, so its aspect ratio is not
        // kept; bgPaint's filter flag smooths that scaling.
        if (backgroundBitmap != null && !backgroundBitmap!!.isRecycled) {
            canvas.drawBitmap(
                backgroundBitmap!!,
                null,
                RectF(0f, 0f, width.toFloat(), height.toFloat()),
                bgPaint
            )
        } else {
            // 背景图加载失败时，用黑色填充
            canvas.drawColor(Color.BLACK)
        }

        // Without a layout manager the frame ends here, before postInvalidateOnAnimation, so the
        // animation loop does not run until one is set.
        if (!::layoutManager.isInitialized) return
        // 记录帧时间
        lastFrameTime = System.currentTimeMillis()

        // 按固定步长（约60fps）更新所有元素物理
        layoutManager.updatePhysics(1f / 60f)

        // 绘制所有元素
        layoutManager.elements.forEach { elem ->
            drawElement(canvas, elem)
        }

        // 请求下一帧
        postInvalidateOnAnimation()
    }

    private fun getBitmap(context: Context, assetPath: String): Bitmap? {
        // Cache hits return immediately, so each asset is decoded only once until the cache is
        // cleared.
        if (bitmapCache.containsKey(assetPath)){
            return bitmapCache[assetPath]
        }

        // Only an IOException thrown by the loader is caught here; a null result is passed on
        // uncached.
        try {
            return AssetResourceLoader.loadBitmapFromAssets(context, assetPath)
                .also { bitmap ->
                    bitmap?.let { bitmapCache[assetPath] = bitmap }
                }
        } catch (e : IOException) {
            Log.e("BitmapLoad", "Failed to load bitmap: $assetPath", e)
            return null
        }
    }

    /**
     * 绘制单个元素的完整流程
     * 绘制顺序：
     * 1. 应用3D变换
     * 2. 特效层（底层）
     * 3. 主体层
     * 4. 纹理层
     */
    private fun drawElement(canvas: Canvas, elem: DrumElement) {
        canvas.save()


        // ========== 步骤1：应用基础变换 ==========
        canvas.translate(elem.screenX, elem.screenY)
        canvas.scale(elem.scale, elem.scale)

        // ========== 步骤2：生成并应用3D矩阵 ==========
        val camera = Camera().apply { save() }
        // Tilt angles are stored in radians and converted because Camera rotates in degrees; a
        // zero angle skips its rotation.
        if (elem.tiltAngleX != 0f) camera.rotateX(Math.toDegrees(elem.tiltAngleX.toDouble()).toFloat())
        if (elem.tiltAngleY != 0f) camera.rotateY(Math.toDegrees(elem.tiltAngleY.toDouble()).toFloat())
        if (elem.tiltAngleZ != 0f) camera.rotateZ(Math.toDegrees(elem.tiltAngleZ.toDouble()).toFloat())

        // The camera's matrix is applied after the translate and scale, so the tilt acts in the
        // element's own scaled coordinates.
        val matrix = Matrix().apply {
            camera.getMatrix(this)
            camera.restore()
            // Camera rotates about the canvas origin, which is already the element's centre, so
            // the drum tilts in place over its hit area.
        }
        canvas.concat(matrix)



        // The effect is drawn before the body so it lies underneath the drum image; it only
        // appears while the element is scaling.
        if (elem.enableEffect && elem.isScaling){
            drawEffect(canvas,elem)
        }



        // ========== 步骤4：绘制主体 ==========
        try {


            // 根据动画帧选择图片（0=基础，1=打击）
            val assetPath = if (elem.animFrameIndex == 1)
                elem.reflectImageResId
            else
                elem.baseImageResId

            // Frame index 1 selects the hit image and any other value the base image; both are
            // drawn into a square of side 2 * screenR centered on the origin.
            val bitmap = getBitmap(context, assetPath)
            // 正常绘制
            if (bitmap != null) {
                canvas.drawBitmap(bitmap,null,
                    RectF(-elem.screenR, -elem.screenR, elem.screenR, elem.screenR),
                    paint)
            } else {
                // 兜底绘制
                paint.color = if (elem.animFrameIndex == 1) Color.LTGRAY else Color.GRAY
                // Fallback when the image cannot be loaded: light gray on the hit frame, gray
                // otherwise.
                canvas.drawCircle(0f, 0f, elem.screenR, paint)
            }
        } catch (e: Exception) {
            // 捕获所有异常，避免崩溃
            e.printStackTrace()
        }

        // ========== 步骤5： texture 纹理层 ==========
        if (elem.enableTextureAnim && elem.isScaling && elem.textureResId.isNotEmpty()){
            drawTextureEffect(canvas,elem)
        }

        canvas.restore()
    }

    private fun drawTextureEffect(canvas: Canvas, elem: DrumElement) {
        Log.d("TextureDebug", "=== 纹理调试信息 ===")
        Log.d("TextureDebug", "纹理资源ID: ${elem.textureResId}")
        Log.d("TextureDebug", "总帧数: ${elem.textureFrames}")
        Log.d("TextureDebug", "列数: ${elem.textureColumns}, 行数: ${elem.textureRows}")
        Log.d("TextureDebug", "单帧尺寸: ${elem.textureFrameWidth}x${elem.textureFrameHeight}")

        // Sampled from the current wall-clock time, so the sprite frame and transform depend on
        // elapsed time, not on the frame count.
        val ta = elem.getTextureAnimationParams(System.currentTimeMillis())
        val bitmap = getBitmap(context, elem.textureResId)
        if (bitmap == null) return

        Log.d("TextureDebug", "纹理图片实际尺寸: ${bitmap.width}x${bitmap.height}")
        val expectedWidth = elem.textureColumns * elem.textureFrameWidth
        val expectedHeight = elem.textureRows * elem.textureFrameHeight
        Log.d("TextureDebug", "计算出的图集尺寸: ${expectedWidth}x${expectedHeight}")

        // Only logs the mismatch; drawing still goes ahead with the requested source rectangle.
        if (expectedWidth > bitmap.width || expectedHeight > bitmap.height) {
            Log.e("TextureDebug", "错误: 计算出的图集尺寸超过纹理图片实际尺寸!")
            Log.e("TextureDebug", "请检查 textureFrameWidth 和 textureFrameHeight 参数")
        }

        val texturePaint = Paint().apply {
            isAntiAlias = true
            alpha = (ta.alpha * 255).toInt()

            // Blend names are matched exactly; any other string, including empty, draws normally
            // with SRC_OVER.
            xfermode = when (elem.textureBlendMode) {
                "add" -> PorterDuffXfermode(PorterDuff.Mode.ADD)
                "screen" -> PorterDuffXfermode(PorterDuff.Mode.SCREEN)
                "multiply" -> PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
                else -> PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
            }
        }

        canvas.save()

        // These offsets, scales and rotations add to the element transform that is already on the
        // canvas, and the save/restore around them keeps them from reaching later drawing.
        canvas.translate(ta.offsetX, ta.offsetY)
        canvas.scale(ta.scale, ta.scale)
        canvas.rotate(ta.rotation)

        val destRect = RectF(-elem.screenR, -elem.screenR, elem.screenR, elem.screenR)
        // Sprite-sheet mode crops one frame at (frameX, frameY), e.g. a 128x128 frame at (256, 0)
        // uses source Rect(256, 0, 384, 128). Otherwise the whole bitmap is stretched over the
        // drum's square.
        if (elem.textureFrames > 1 && elem.textureFrameWidth > 0 && elem.textureFrameHeight > 0) {
            val sx = ta.frameX
            val sy = ta.frameY
            canvas.drawBitmap(bitmap,
                Rect(sx, sy, sx + elem.textureFrameWidth, sy + elem.textureFrameHeight),
                destRect,
                texturePaint)
        } else {
            canvas.drawBitmap(bitmap, null, destRect, texturePaint)
        }
        canvas.restore()
    }

    private fun drawEffect(canvas: Canvas,elem: DrumElement) {


        val progress = elem.getEffectProgress(System.currentTimeMillis())

        // No progress means no effect. An effectType that is not listed falls through and draws
        // nothing.
        if (progress <= 0) return

        // 根据特效类型选择绘制方法
        when(elem.effectType) {
            "glow" -> drawGlowEffect(canvas, elem, progress)
            "shadow" -> drawShadowEffect(canvas, elem, progress)
            "blur" -> drawBlurEffect(canvas, elem, progress)
            "colorize" -> drawColorizeEffect(canvas, elem, progress)
        }
    }

    // A zero radius (the default) has no blur; BlurMaskFilter would throw on it.
    private fun blurFilter(radius: Float) = radius.takeIf { it > 0 }?.let { BlurMaskFilter(it, BlurMaskFilter.Blur.NORMAL) }

    /**
     * Alpha scales with intensity and progress, e.g. intensity 1 at progress 0.5 gives 75. The
     * blur radius grows with progress as well.
     */
    private fun drawGlowEffect(canvas: Canvas, elem: DrumElement, progress: Float) {
        val glowPaint = Paint().apply {
            color = elem.effectColor
            alpha = (elem.effectIntensity * progress * 150).toInt()
            style = Paint.Style.FILL
            maskFilter = blurFilter(elem.effectRadius * progress)
        }

        // 半径随进度变大
        val radius = elem.screenR * (1 + progress * 0.3f)
        // The radius grows up to 30% beyond the drum, e.g. screenR 100 at progress 0.5 gives 115.
        canvas.drawCircle(0f, 0f, radius, glowPaint)
    }

    private fun drawShadowEffect(canvas: Canvas, elem: DrumElement, progress: Float) {
        val shadowPaint = Paint().apply {
            color = elem.effectColor
            alpha = (elem.effectIntensity * progress * 100).toInt()
            style = Paint.Style.FILL
            maskFilter = blurFilter(elem.effectRadius * progress)
        }

        // 阴影向右下角偏移
        val offsetX = elem.screenR * 0.05f * progress
        val offsetY = elem.screenR * 0.05f * progress
        // At full progress the shadow is offset 5% of the radius to the lower right and is 95% of
        // the drum's size.
        canvas.drawCircle(offsetX, offsetY, elem.screenR * 0.95f, shadowPaint)
    }

    private fun drawBlurEffect(canvas: Canvas, elem: DrumElement, progress: Float) {
        val blurPaint = Paint().apply {
            color = elem.effectColor
            // The lowest alpha factor of the effects: intensity 1 at full progress gives 80.
            alpha = (elem.effectIntensity * progress * 80).toInt()
            style = Paint.Style.FILL
            maskFilter = blurFilter(elem.effectRadius * progress)
        }

        canvas.drawCircle(0f, 0f, elem.screenR, blurPaint)
    }

    private fun drawColorizeEffect(canvas: Canvas, elem: DrumElement, progress: Float) {
        val colorPaint = Paint().apply {
            color = elem.effectColor
            alpha = (elem.effectIntensity * progress * 120).toInt()
            style = Paint.Style.FILL
        }

        // Colorize has no mask filter, so it is a hard-edged tint circle up to 20% larger than the
        // drum.
        val radius = elem.screenR * (1 + progress * 0.2f)
        canvas.drawCircle(0f, 0f, radius, colorPaint)
    }



    // ---------- 触摸事件（委托给布局管理器）----------

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event is consumed, so the view keeps receiving the rest of each gesture.
        layoutManager.handleTouch(event)
        return true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 清理资源
        bitmapCache.values.forEach { it.recycle() }
        // Only cached element and texture bitmaps are recycled here; the background bitmap is left
        // as it is.
        bitmapCache.clear()
    }

}
