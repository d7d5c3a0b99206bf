/*
 * Runs the main drum screen. Sounds named by the maps in rawTriggers are loaded into one SoundPool
 * from the asset folder held in preferences, and DrumLayoutManager turns the same maps into pads
 * whose onHitListener plays the matching sound. A translucent toolbar drawn over the drum surface
 * is rebuilt by updateToolbar for normal and recording modes. It opens the kit, record-list and
 * about screens, swaps the side pads, and records microphone takes through MediaRecorder into
 * time-stamped m4a files. A kit chosen elsewhere is noticed when onRestart or onResume finds the
 * stored kit path different from assetPath and calls refreshDrumLayout, which rebuilds the layout
 * and reloads every sound. Recording goes through an explanatory dialog, the system prompt or the
 * app settings page, with a preference flag choosing which, and back presses open an exit dialog
 * instead of closing the activity.
 */
package com.jalvifen.mydrum.drum2

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.jalvifen.mydrum.R
import com.jalvifen.mydrum.RxBus
import com.jalvifen.mydrum.abute.AbuteActivity
import com.jalvifen.mydrum.dialog.DialogFinsh
import com.jalvifen.mydrum.dialog.DisplayUtil
import com.jalvifen.mydrum.eq.FlangerEffect
import com.jalvifen.mydrum.kit.KitActivity
import com.jalvifen.mydrum.rec.AudioPlayer
import com.jalvifen.mydrum.rec.AudioRecorder
import com.jalvifen.mydrum.rec.GlowingCircleView
import com.jalvifen.mydrum.rec.RecordListActivity
import com.jalvifen.mydrum.util.SharedPreferencesStringDemo
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Nearly all lateinit fields are assigned in onCreate, so methods touching soundPool,
 * layoutManager, drumView, toolbarContainer, recorder or player must only run after onCreate has
 * set them. updateToolbar is called inside onCreate, but only once toolbarContainer exists.
 */
class MainActivity2 : AppCompatActivity() {


    // ===== SoundPool & 打击乐器配置 =====
    private lateinit var soundPool: SoundPool
    /**
     * Maps a trigger's resId (its sound file name) to the id SoundPool returned for it. A failed
     * load writes nothing, so during a reload the entry from the earlier kit stays in place. A
     * resId with no entry at all makes hits on that pad play nothing, because every hit listener
     * looks the id up with a safe call.
     */
    private val soundMap = mutableMapOf<String, Int>()
    /**
     * Replaced, not mutated, whenever the layout is rebuilt. Each rebuild assigns onHitListener
     * again on the new instance, because the listener set on the old manager does not carry over.
     */
    private lateinit var layoutManager: DrumLayoutManager
    /**
     * Created once in onCreate and kept for the activity's life. Later rebuilds hand it the new
     * manager through setLayoutManagerAndRedraw instead of creating another view.
     */
    private lateinit var drumView: DrumPadView
    /**
     * Kit folder name, starting as gfx1. onResume and onRestart compare the stored kit path
     * against it. refreshDrumLayout saves it back with /thumbnail.png appended.
     */
    var assetPath="gfx1"
    /**
     * One map per pad, handed to DrumLayoutManager.initialize. Values are Any, so readers cast
     * them: resId is taken as a String both to load the sound and as the soundMap key, and x and y
     * are read back with as? Float. The first six entries and the last enable the scale and
     * motion.png sprite animation, while the six reflector pads turn them off and leave out the
     * texture keys. Where a key repeats inside one mapOf, the later pair wins, which here gives
     * the same value. The list is var because switchPadCoordinates replaces it with an updated
     * copy.
     */
    private var rawTriggers = listOf<Map<String, Any>>(
        mapOf(
            "resId" to "pad_2.mp3",
            "baseImageResId" to "pad_2.png",
            "reflectImageResId" to "pad_2.png",
            "type" to "block",
            "x" to 1.0f, "y" to 0.95f, "r" to 0.82f,
            "tiltX" to 0.0f, "tiltY" to 0.0f, "tiltZ" to 0.0f,

            // 通用缩放动画
            "enableScaleAnim" to true,
            "maxScale" to 1.25f,
            "scaleDuration" to 0.1f,
            "scaleDamping" to 0.5f,

            // 纹理动画 - 运动精灵表
            "textureResId" to "motion.png",
            "textureFrames" to 9,
            "textureColumns" to 3,
            "textureRows" to 4,
            "textureFrameWidth" to 942,
            "textureFrameHeight" to 1024,
            "enableTextureAnim" to true,
            "textureAnimationType" to "frame",
            "textureSpeed" to 20.0f,
            "textureIntensity" to 1.0f,
            "textureOffsetX" to 0.0f,
            "textureOffsetY" to 0.0f,
            "textureScale" to 1.0f,
            "textureRotation" to 0.0f,
            "textureAlpha" to 1.0f,
            "textureBlendMode" to "add",
            "textureLoop" to true,
            "textureReverse" to false,
            "texturePingPong" to false,

            // 效果动画
            "enableEffect" to false,
            "effectType" to "shadow",
            "effectColor" to Color.argb(100, 0, 0, 0),
            "effectIntensity" to 0.5f,
            "effectRadius" to 10f,
            "effectDuration" to 0.5f
        ),
        mapOf("resId" to "pad_1.mp3",
            "baseImageResId" to "pad_1.png",
            "reflectImageResId" to "pad_1.png",
            "type" to "block",
            "x" to -0.6f,
            "y" to 1.0f,
            "r" to 0.82f,
            "tiltX" to 0.0f,
            "tiltY" to 0.0f,
            "tiltZ" to 0.0f,
            // 通用缩放动画
            "enableScaleAnim" to true,
            "maxScale" to 1.25f,
            "scaleDuration" to 0.1f,
            "scaleDamping" to 0.5f,

            // 纹理动画 - 运动精灵表
            "textureResId" to "motion.png",
            "textureFrames" to 9,
            "textureColumns" to 3,
            "textureRows" to 4,
            "textureFrameWidth" to 942,
            "textureFrameHeight" to 1024,
            "enableTextureAnim" to true,
            "textureAnimationType" to "frame",
            "textureSpeed" to 20.0f,
            "textureIntensity" to 1.0f,
            "textureOffsetX" to 0.0f,
            "textureOffsetY" to 0.0f,
            "textureScale" to 1.0f,
            "textureRotation" to 0.0f,
            "textureAlpha" to 1.0f,
            "textureBlendMode" to "add",
            "textureLoop" to true,
            "textureReverse" to false,
            "texturePingPong" to false,

            // 效果动画
            "enableEffect" to false,
            "effectType" to "shadow",
            "effectColor" to Color.argb(100, 0, 0, 0),
            "effectIntensity" to 0.5f,
            "effectRadius" to 10f,
            "effectDuration" to 0.5f
        ),


        mapOf("resId" to "pad_3.mp3",
            "baseImageResId" to "pad_3.png",
            "reflectImageResId" to "pad_3.png",
            "type" to "block",
            "x" to 0.2f,
            "y" to 0.4f,
            "r" to 0.75f,
            "tiltX" to 0.0f,
            "tiltY" to 0.0f,
            "tiltZ" to 0.0f,
            // 通用缩放动画
            "enableScaleAnim" to true,
            "maxScale" to 1.25f,
            "scaleDuration" to 0.1f,
            "scaleDamping" to 0.5f,

            // 纹理动画 - 运动精灵表
            "textureResId" to "motion.png",
            "textureFrames" to 9,
            "textureColumns" to 3,
            "textureRows" to 4,
            "textureFrameWidth" to 942,
            "textureFrameHeight" to 1024,
            "enableTextureAnim" to true,
            "textureAnimationType" to "frame",
            "textureSpeed" to 20.0f,
            "textureIntensity" to 1.0f,
            "textureOffsetX" to 0.0f,
            "textureOffsetY" to 0.0f,
            "textureScale" to 1.0f,
            "textureRotation" to 0.0f,
            "textureAlpha" to 1.0f,
            "textureBlendMode" to "add",
            "textureLoop" to true,
            "textureReverse" to false,
            "texturePingPong" to false,

            // 效果动画
            "enableEffect" to false,
            "effectType" to "shadow",
            "effectColor" to Color.argb(100, 0, 0, 0),
            "effectIntensity" to 0.5f,
            "effectRadius" to 10f,
            "effectDuration" to 0.5f
        ),


        mapOf("resId" to "pad_4.mp3",
            "baseImageResId" to "pad_4.png",
            "reflectImageResId" to "pad_4.png",
            "type" to "block",
            "x" to 1.1f,
            "y" to 0.01f,
            "r" to 0.65f,
            "tiltX" to 0.0f,
            "tiltY" to 0.0f,
            "tiltZ" to 0.0f,
            // 通用缩放动画
            "enableScaleAnim" to true,
            "maxScale" to 1.25f,
            "scaleDuration" to 0.1f,
            "scaleDamping" to 0.5f,

            // 纹理动画 - 运动精灵表
            "textureResId" to "motion.png",
            "textureFrames" to 9,
            "textureColumns" to 3,
            "textureRows" to 4,
            "textureFrameWidth" to 942,
            "textureFrameHeight" to 1024,
            "enableTextureAnim" to true,
            "textureAnimationType" to "frame",
            "textureSpeed" to 20.0f,
            "textureIntensity" to 1.0f,
            "textureOffsetX" to 0.0f,
            "textureOffsetY" to 0.0f,
            "textureScale" to 1.0f,
            "textureRotation" to 0.0f,
            "textureAlpha" to 1.0f,
            "textureBlendMode" to "add",
            "textureLoop" to true,
            "textureReverse" to false,
            "texturePingPong" to false,

            // 效果动画
            "enableEffect" to false,
            "effectType" to "shadow",
            "effectColor" to Color.argb(100, 0, 0, 0),
            "effectIntensity" to 0.5f,
            "effectRadius" to 10f,
            "effectDuration" to 0.5f
        ),


        mapOf("resId" to "pad_5.mp3",
            "baseImageResId" to "pad_5.png",
            "reflectImageResId" to "pad_5.png",
            "type" to "block",
            "x" to 0.2f,
            "y" to -0.3f,
            "r" to 0.62f,
            "tiltX" to 0.0f,
            "tiltY" to 0.0f,
            "tiltZ" to 0.0f,
            // 通用缩放动画
            "enableScaleAnim" to true,
            "maxScale" to 1.25f,
            "scaleDuration" to 0.1f,
            "scaleDamping" to 0.5f,

            // 纹理动画 - 运动精灵表
            "textureResId" to "motion.png",
            "textureFrames" to 9,
            "textureColumns" to 3,
            "textureRows" to 4,
            "textureFrameWidth" to 942,
            "textureFrameHeight" to 1024,
            "enableTextureAnim" to true,
            "textureAnimationType" to "frame",
            "textureSpeed" to 20.0f,
            "textureIntensity" to 1.0f,
            "textureOffsetX" to 0.0f,
            "textureOffsetY" to 0.0f,
            "textureScale" to 1.0f,
            "textureRotation" to 0.0f,
            "textureAlpha" to 1.0f,
            "textureBlendMode" to "add",
            "textureLoop" to true,
            "textureReverse" to false,
            "texturePingPong" to false,

            // 效果动画
            "enableEffect" to false,
            "effectType" to "shadow",
            "effectColor" to Color.argb(100, 0, 0, 0),
            "effectIntensity" to 0.5f,
            "effectRadius" to 10f,
            "effectDuration" to 0.5f
        ),


        mapOf("resId" to "pad_6.mp3",
            "baseImageResId" to "pad_6.png",
            "reflectImageResId" to "pad_6.png",
            "type" to "block",
            "x" to -0.7f,
            "y" to -0.01f,
            "r" to 0.62f,
            "tiltX" to 0.0f,
            "tiltY" to 0.0f,
            "tiltZ" to 0.0f,
            // 通用缩放动画
            "enableScaleAnim" to true,
            "maxScale" to 1.25f,
            "scaleDuration" to 0.1f,
            "scaleDamping" to 0.5f,

            // 纹理动画 - 运动精灵表
            "textureResId" to "motion.png",
            "textureFrames" to 9,
            "textureColumns" to 3,
            "textureRows" to 4,
            "textureFrameWidth" to 942,
            "textureFrameHeight" to 1024,
            "enableTextureAnim" to true,
            "textureAnimationType" to "frame",
            "textureSpeed" to 20.0f,
            "textureIntensity" to 1.0f,
            "textureOffsetX" to 0.0f,
            "textureOffsetY" to 0.0f,
            "textureScale" to 1.0f,
            "textureRotation" to 0.0f,
            "textureAlpha" to 1.0f,
            "textureBlendMode" to "add",
            "textureLoop" to true,
            "textureReverse" to false,
            "texturePingPong" to false,

            // 效果动画
            "enableEffect" to false,
            "effectType" to "shadow",
            "effectColor" to Color.argb(100, 0, 0, 0),
            "effectIntensity" to 0.5f,
            "effectRadius" to 10f,
            "effectDuration" to 0.5f
        ),

        mapOf(
            "resId" to "pad_15.mp3",
            "baseImageResId" to "pad_15.png",
            "reflectImageResId" to "pad_15_reflector.png",
            "type" to "block",
            "x" to 1.9f, "y" to 0.8f, "r" to 0.55f,
            "tiltX" to 0.8f, "tiltY" to 0.2f, "tiltZ" to 0.0f,

            // 通用缩放动画
            "enableScaleAnim" to false,
            "maxScale" to 1.0f,
            "scaleDuration" to 0.15f,
            "scaleDamping" to 0.8f,

            // 通用缩放动画 - 关闭
            "enableScaleAnim" to false,
            "maxScale" to 1.0f,
            "scaleDuration" to 0.15f,
            "scaleDamping" to 0.8f,

            // 纹理动画 - 关闭
            "enableTextureAnim" to false,
            "textureAnimationType" to "none",
            "textureSpeed" to 1.0f,
            "textureIntensity" to 0.0f,

            // 效果动画 - 关闭
            "enableEffect" to false,
            "effectType" to "none",
            "effectIntensity" to 0.0f
        ),

        mapOf(
            "resId" to "pad_13.mp3",
            "baseImageResId" to "pad_13.png",
            "reflectImageResId" to "pad_13_reflector.png",
            "type" to "block",
            "x" to 1.9f, "y" to 0.2f, "r" to 0.55f,
            "tiltX" to 0.8f, "tiltY" to 0.2f, "tiltZ" to 0.0f,

            // 通用缩放动画
            "enableScaleAnim" to false,
            "maxScale" to 1.0f,
            "scaleDuration" to 0.15f,
            "scaleDamping" to 0.8f,

            // 通用缩放动画 - 关闭
            "enableScaleAnim" to false,
            "maxScale" to 1.0f,
            "scaleDuration" to 0.15f,
            "scaleDamping" to 0.8f,

            // 纹理动画 - 关闭
            "enableTextureAnim" to false,
            "textureAnimationType" to "none",
            "textureSpeed" to 1.0f,
            "textureIntensity" to 0.0f,

            // 效果动画 - 关闭
            "enableEffect" to false,
            "effectType" to "none",
            "effectIntensity" to 0.0f
        ),
        mapOf(
            "resId" to "pad_9.mp3",
            "baseImageResId" to "pad_9.png",
            "reflectImageResId" to "pad_9_reflector.png",
            "type" to "membrane",
            "x" to -1.3f, "y" to -0.4f, "r" to 0.7f,
            "tiltX" to 0.3f, "tiltY" to 0.7f, "tiltZ" to 0.0f,

            // 通用缩放动画
            "enableScaleAnim" to false,
            "maxScale" to 1.0f,
            "scaleDuration" to 0.15f,
            "scaleDamping" to 0.8f,

            // 通用缩放动画 - 关闭
            "enableScaleAnim" to false,
            "maxScale" to 1.0f,
            "scaleDuration" to 0.15f,
            "scaleDamping" to 0.8f,

            // 纹理动画 - 关闭
            "enableTextureAnim" to false,
            "textureAnimationType" to "none",
            "textureSpeed" to 1.0f,
            "textureIntensity" to 0.0f,

            // 效果动画 - 关闭
            "enableEffect" to false,
            "effectType" to "none",
            "effectIntensity" to 0.0f
        ),

        mapOf(
            "resId" to "pad_10.mp3",
            "baseImageResId" to "pad_10.png",
            "reflectImageResId" to "pad_10_reflector.png",
            "type" to "membrane",
            "x" to -0.4f, "y" to -0.62f, "r" to 0.45f,
            "tiltX" to 0.3f, "tiltY" to 0.7f, "tiltZ" to 0.0f,

            // 通用缩放动画
            "enableScaleAnim" to false,
            "maxScale" to 1.0f,
            "scaleDuration" to 0.15f,
            "scaleDamping" to 0.8f,

            // 通用缩放动画 - 关闭
            "enableScaleAnim" to false,
            "maxScale" to 1.0f,
            "scaleDuration" to 0.15f,
            "scaleDamping" to 0.8f,

            // 纹理动画 - 关闭
            "enableTextureAnim" to false,
            "textureAnimationType" to "none",
            "textureSpeed" to 1.0f,
            "textureIntensity" to 0.0f,

            // 效果动画 - 关闭
            "enableEffect" to false,
            "effectType" to "none",
            "effectIntensity" to 0.0f
        ),

        mapOf(
            "resId" to "pad_11.mp3",
            "baseImageResId" to "pad_11.png",
            "reflectImageResId" to "pad_11_reflector.png",
            "type" to "membrane",
            "x" to 0.8f, "y" to -0.65f, "r" to 0.55f,
            "tiltX" to 0.3f, "tiltY" to 0.7f, "tiltZ" to 0.0f,

            // 通用缩放动画
            "enableScaleAnim" to false,
            "maxScale" to 1.0f,
            "scaleDuration" to 0.15f,
            "scaleDamping" to 0.8f,

            // 通用缩放动画 - 关闭
            "enableScaleAnim" to false,
            "maxScale" to 1.0f,
            "scaleDuration" to 0.15f,
            "scaleDamping" to 0.8f,

            // 纹理动画 - 关闭
            "enableTextureAnim" to false,
            "textureAnimationType" to "none",
            "textureSpeed" to 1.0f,
            "textureIntensity" to 0.0f,

            // 效果动画 - 关闭
            "enableEffect" to false,
            "effectType" to "none",
            "effectIntensity" to 0.0f
        ),


        mapOf(
            "resId" to "pad_12.mp3",
            "baseImageResId" to "pad_12.png",
            "reflectImageResId" to "pad_12_reflector.png",
            "type" to "membrane",
            "x" to 1.8f, "y" to -0.5f, "r" to 0.75f,
            "tiltX" to 0.6f, "tiltY" to 0.4f, "tiltZ" to 0.0f,


            // 通用缩放动画
            "enableScaleAnim" to false,
            "maxScale" to 1.0f,
            "scaleDuration" to 0.15f,
            "scaleDamping" to 0.8f,

            // 通用缩放动画 - 关闭
            "enableScaleAnim" to false,
            "maxScale" to 1.0f,
            "scaleDuration" to 0.15f,
            "scaleDamping" to 0.8f,

            // 纹理动画 - 关闭
            "enableTextureAnim" to false,
            "textureAnimationType" to "none",
            "textureSpeed" to 1.0f,
            "textureIntensity" to 0.0f,

            // 效果动画 - 关闭
            "enableEffect" to false,
            "effectType" to "none",
            "effectIntensity" to 0.0f
        ),


        mapOf(
            "resId" to "pad_7.mp3",
            "baseImageResId" to "pad_7.png",
            "reflectImageResId" to "pad_7.png",
            "type" to "block",
            "x" to -1.7f, "y" to 0.6f, "r" to 0.65f,
            "tiltX" to 0.0f, "tiltY" to 0.0f, "tiltZ" to 0.0f,

            // 通用缩放动画
            "enableScaleAnim" to true, // 启用缩放动画
            "maxScale" to 1.25f, // 最大放大 25%
            "scaleDuration" to 0.1f, // 动画持续时间 100ms
            "scaleDamping" to 0.5f,


            // 纹理动画 - 运动精灵表
            "textureResId" to "motion.png",
            "textureFrames" to 9,           // 总帧数
            "textureColumns" to 3,          // 列数
            "textureRows" to 4,             // 行数
            "textureFrameWidth" to 942,     // 每帧宽度
            "textureFrameHeight" to 1024,   // 每帧高度
            "enableTextureAnim" to true,
            "textureAnimationType" to "frame",
            "textureSpeed" to 20.0f,
            "textureIntensity" to 1.0f,
            "textureOffsetX" to 0.0f,
            "textureOffsetY" to 0.0f,
            "textureScale" to 1.0f,
            "textureRotation" to 0.0f,
            "textureAlpha" to 1.0f,
            "textureBlendMode" to "add",
            "textureLoop" to true,
            "textureReverse" to false,
            "texturePingPong" to false,

            // 效果动画
            "enableEffect" to false,
            "effectType" to "shadow",
            "effectColor" to Color.argb(100, 0, 0, 0),
            "effectIntensity" to 0.5f,
            "effectRadius" to 10f,
            "effectDuration" to 0.5f
        )


    )

    /**
     * Built over recorded_audio.m4a in the app's external files directory. Toolbar takes go
     * through mediaRecorder and outputFile instead, and this object is used again only in
     * onDestroy.
     */
    private lateinit var recorder: AudioRecorder
    /**
     * Plays a finished take in stopRecordAndPlay and is stopped in onDestroy.
     */
    private lateinit var player: AudioPlayer
    private lateinit var audioFile: File

    private var crashId = 0
    private var snareId = 0
    private var soundId = 0
    /**
     * Filled from the default display's metrics near the end of onCreate; screen_height is handed
     * to DialogFinsh.
     */
    private var screen_width = 0
    private var screen_height = 0

    private var mediaPlayer: MediaPlayer? = null
    private var flangerEffect: FlangerEffect? = null
    private var flashAnimator: ValueAnimator? = null

    /**
     * Exit dialog shown by the back-press callback registered in onCreate; internal visibility
     * lets other classes in the same module reach it.
     */
    internal lateinit var dialogFinsh: DialogFinsh

    // 录音模式相关变量
    private var isRecordingMode = false


    /**
     * Horizontal bar at the top-left whose children updateToolbar clears and rebuilds on every
     * mode switch, so views added to it from anywhere else would be dropped on the next switch.
     */
    private lateinit var toolbarContainer: LinearLayout

    /**
     * Holds the recorder from the moment startRecording constructs it; stopRecording and the
     * failure branch of startRecording release it and set it back to null.
     */
    private var mediaRecorder: MediaRecorder? = null

    private var isRecording = false

    /**
     * File of the latest take. It outlives the recorder so stopRecordAndPlay can play it and
     * cancelRecording can delete it. The next startRecording replaces it.
     */
    private var outputFile: File? = null

    /**
     * Set to the activity itself at the top of onCreate so the view builders there can take it.
     */
    lateinit var context: Context

    /**
     * 刷新鼓面布局的辅助方法
     * 重新初始化DrumLayoutManager并更新DrumPadView
     * 增加刷新展示背景图和触发声音
     */
    private fun refreshDrumLayout() {
        // The whole rebuild shares one try block, so an exception at any step is logged and every
        // step after it is skipped.
        try {

            // 重新初始化鼓面布局管理器
            val displayMetrics = resources.displayMetrics
            // A fresh manager is built from the current screen size and rawTriggers rather than
            // updating the old one, and drumView is then pointed at it.
            layoutManager = DrumLayoutManager(this, displayMetrics.widthPixels, displayMetrics.heightPixels)
            layoutManager.initialize(rawTriggers)

            // 重新设置鼓面视图
            drumView.setLayoutManagerAndRedraw(layoutManager)

            // 强制刷新视图，清除缓存
            drumView.forceRefreshWithCacheClear()

            // 重新设置背景图
            drumView.setBackground("fundo.jpg")
            Log.d("MainActivity2", "背景图已重新设置")

            // 重新加载资源
            AssetResourceLoader.setAssetBasePath(assetPath)

            // 立即强制重绘
            drumView.invalidate()
            Log.d("MainActivity2", "视图已强制重绘")

            // 重新加载触发声音
            rawTriggers.forEach { trigger ->
                val resId = trigger["resId"] as String
                // Every trigger is loaded again even if its file name matches the previous kit,
                // because the base path set just above may now point at a different folder. The
                // per-trigger try keeps one bad file from stopping the rest.
                try {
                    val soundId = AssetResourceLoader.loadSoundFromAssets(this, soundPool, resId)
                    soundId?.let {
                        // Overwrites the id the previous kit stored under the same file name.
                        soundMap[resId] = it
                        Log.d("MainActivity2", "重新加载声音: $resId -> soundId: $it")
                    }
                } catch (e: Exception) {
                    Log.e("MainActivity2", "加载声音失败: $resId", e)
                }
            }

            // 重新设置击打回调
            layoutManager.onHitListener = { pad ->
                soundMap[pad.resId]?.let { soundId ->
                    soundPool.play(soundId, 0.8f, 1f, 1, 0, 1f)
                }
            }

            // The path is stored with /thumbnail.png appended, the same suffix onCreate, onResume
            // and onRestart strip, so reading it back yields assetPath again.
            val mSharedPreferencesStringDemo = SharedPreferencesStringDemo(this)
            mSharedPreferencesStringDemo.saveKitPath("${assetPath}/thumbnail.png");

        } catch (e: Exception) {
            // 捕获并记录任何刷新过程中的异常
            Log.e("MainActivity2", "刷新鼓面布局时出错", e)
        }
    }


    /**
     * Order matters here. The asset base path is set before sounds load, sounds load before the
     * hit listener can find them, and the layout manager exists before the view that draws it. The
     * bars are hidden only after setContentView has installed the container.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 初始化context
        context = this

        // 初始化SoundPool
        soundPool =
            SoundPool.Builder()
                .setMaxStreams(15)
                .build()

        val mSharedPreferencesStringDemo = SharedPreferencesStringDemo(context)
        var storedPath = mSharedPreferencesStringDemo.getKitPath()
        // Strips the thumbnail suffix, so a stored gfx1/thumbnail.png becomes gfx1. A value
        // without that suffix passes through unchanged.
        storedPath = storedPath.replace("/thumbnail.png", "")

        Log.i("assetPath", "assetPath=${storedPath}")

        // "Guest" maps to the gfx1 folder. assetPath itself is not set here and stays "gfx1", so
        // onResume compares the stored path against that value and refreshes when they differ.
        if (storedPath == "Guest") {
            AssetResourceLoader.setAssetBasePath("gfx1")
        } else {
            AssetResourceLoader.setAssetBasePath(storedPath)
        }

        // Loads every trigger's sound up front. A null return or an exception leaves that resId
        // out of soundMap, so hits on that pad are silent instead of failing.
        for (trigger in rawTriggers) {
            val resId = trigger["resId"] as String
            try {
                val soundId = AssetResourceLoader.loadSoundFromAssets(context, soundPool, resId)
                soundId?.let { soundMap[resId] = it } // 如果加载失败(null)则不加入map，避免null指针
            } catch (e: Exception) {
                Log.e("SoundLoad", "Failed to load sound: $resId", e)
            }
        }
        // 获取屏幕参数
        val displayMetrics = resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels

        // 初始化布局管理器
        layoutManager = DrumLayoutManager(context, screenWidth, screenHeight)
        // The manager gets the same rawTriggers whose resIds were just loaded, so the pad.resId
        // reaching the listener below can be found in soundMap.
        layoutManager.initialize(rawTriggers) // 传入触发器数据

        // 设置打击事件监听
        layoutManager.onHitListener = { pad ->
            soundMap[pad.resId]?.let { soundId ->
                // 按乐器类型区分，目前各类型均无额外效果
                when {
                    pad.resId.contains("pad_9") -> {}
                    pad.resId.contains("cymbal") -> {}
                    pad.resId.contains("hihat") -> {}
                }
                Log.i("mysoundId", "mysoundId=${soundId}")
                // Plays the sound once (loop 0) at normal rate with priority 1, at 0.8 volume on
                // the left channel and 1.0 on the right. The returned stream id is not kept.
                soundPool.play(soundId, 0.8f, 1f, 1, 0, 1f)
            }
        }

        // 初始化鼓面视图
        drumView = DrumPadView(context).apply {
            // The first hand-over of the manager; later rebuilds use setLayoutManagerAndRedraw and
            // forceRefreshWithCacheClear instead.
            setLayoutManager(layoutManager)
            setBackground("fundo.jpg")
        }

        // 创建 FrameLayout
        val container =
            FrameLayout(context).apply {
                // drumView fills the FrameLayout. The toolbar is added after it, so the toolbar
                // draws above the pads.
                addView(drumView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        // With decor fitting turned off, content extends under the system bars, and the
        // transparent bar colours let the drum background show there. The toolbar's inset listener
        // keeps its icons out of the status bar area.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT)
        window.setNavigationBarColor(Color.TRANSPARENT)
        // 顶部工具栏容器
        toolbarContainer =
            LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                background =

                    GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        // dpToPx keeps the 12dp corner and the paddings the same physical size
                        // across screen densities.
                        cornerRadius = dpToPx(12).toFloat()
                        // An alpha of 60 out of 255 gives a translucent dark strip behind the
                        // icons.
                        setColor(Color.argb(60, 0, 0, 0))
                    }
                setPadding(dpToPx(25), dpToPx(8), dpToPx(12), dpToPx(0))
                layoutParams =
                    FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    ).apply {
                        // Pinned to the top-left of the FrameLayout. WRAP_CONTENT lets the width
                        // follow however many icons updateToolbar adds.
                        gravity = Gravity.TOP or Gravity.START
                        setMargins(dpToPx(0), dpToPx(0), 0, 0)
                    }

                // Replaces the top padding, including the 8dp set above, with the system-bars
                // inset. Returning CONSUMED stops the insets from being dispatched on to this
                // bar's icon children.
                ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
                    val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    v.updatePadding(top = statusBarInsets.top)
                    WindowInsetsCompat.CONSUMED
                }
            }

        // 初始化默认工具栏
        updateToolbar(false)
        // Added after updateToolbar(false) has filled it and after drumView, which places it above
        // the drum surface.
        container.addView(toolbarContainer)


        setContentView(container);
        //隐藏系统状态栏和导航栏
        if (Build.VERSION.SDK_INT >= 36) { // API 36 (BAKLAVA)
                // On API 36 and above, the WindowInsetsController hides both bars. Below that, the
                // legacy visibility flags do the same, and IMMERSIVE_STICKY lets a swipe reveal
                // the bars only briefly.
                val controller = window.insetsController
                controller?.hide(
                    WindowInsets.Type.statusBars() or
                            WindowInsets.Type.navigationBars()
                )

        } else { // API 35 及以下
            // 隐藏状态栏和导航栏
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    )
        }
        // 创建录音保存目录
        audioFile =
            File(
                getExternalFilesDir(null),
                "recorded_audio.m4a",
            )

        // 初始化录音器和播放器
        recorder =
            AudioRecorder(
                audioFile.absolutePath,
                context,
            )
        player = AudioPlayer()
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)

        screen_width = dm.widthPixels// 屏幕宽（像素，如：480px）
        screen_height = dm.heightPixels// 屏幕高（像素，如：800p）
        // DialogFinsh receives the screen height and a width of 400dp converted to pixels.
        val width: Int = DisplayUtil.dip2px(context, 400f)
        dialogFinsh = DialogFinsh(screen_height, width, context)
        // The callback is registered enabled, so back never finishes the activity directly: it
        // opens dialogFinsh, and a further back press while the dialog is showing does nothing
        // here.
        this.onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (dialogFinsh.isShowing()) {
                        return
                    }
                    Log.i("dialogFinsh1", "dialogFinsh1")
                    dialogFinsh.show()
                }
            },
        )
    }

    /**
     * 应用《超级摇滚俱乐部》风格的调制回声效果
     * 这个方法接收 soundID
     */
    private fun applySuperRockClubEcho(soundId: Int) {
        // 取消任何之前的回声效果
        SoundPoolEchoHelper.cancelCurrentEcho()
        
        // 应用新的回声效果
        SoundPoolEchoHelper.playModulatedEcho(
            soundPool, 
            soundId,
            8,
            30L,
            0.85f,
            0.05f,
            0.8f,
            0.1f
        )
    }

    /**
     * 更新指定pad的位置数据
     * @param padName pad名称，如 "pad_7"
     * @param targetX 目标X坐标
     * @param targetY 目标Y坐标  
     * @param targetR 目标半径
     */
    private fun switchPadCoordinates(padName: String, targetX: Float, targetY: Float, targetR: Float) {
        // Builds a new list in which only the entry whose resId equals padName plus .mp3 becomes a
        // mutable copy with the new x, y and r, while every other map is reused as is. A name that
        // matches nothing leaves the list unchanged, but the full rebuild below still runs.
        rawTriggers = rawTriggers.map { trigger ->
            val resId = trigger["resId"] as String
            if (resId == "$padName.mp3") {
                // 找到目标pad，更新坐标数据
                val updatedTrigger = trigger.toMutableMap()
                updatedTrigger["x"] = targetX
                updatedTrigger["y"] = targetY
                updatedTrigger["r"] = targetR
                updatedTrigger
            } else {
                trigger
            }
        }
        
        // 重新初始化布局管理器以应用新坐标
        try {
            // Repeats the refreshDrumLayout sequence: new manager, view reset, background, base
            // path, sound reload and listener. The listener set here differs from onCreate's by
            // calling SoundPoolEchoHelper.cancelCurrentEcho after playing. rotatePadCoordinates
            // calls this method three times, so one flip rebuilds and reloads three times.
            val displayMetrics = resources.displayMetrics
            layoutManager = DrumLayoutManager(this, displayMetrics.widthPixels, displayMetrics.heightPixels)
            layoutManager.initialize(rawTriggers)

            // 重新设置鼓面视图
            drumView.setLayoutManagerAndRedraw(layoutManager)

            // 强制刷新视图，清除缓存
            drumView.forceRefreshWithCacheClear()

            // 重新设置背景图
            drumView.setBackground("fundo.jpg")
            Log.d("MainActivity2", "背景图已重新设置")

            // 重新加载资源
            AssetResourceLoader.setAssetBasePath(assetPath)

            // 立即强制重绘
            drumView.invalidate()
            Log.d("MainActivity2", "视图已强制重绘")

            // 重新加载触发声音
            rawTriggers.forEach { trigger ->
                val resId = trigger["resId"] as String
                try {
                    val soundId = AssetResourceLoader.loadSoundFromAssets(this, soundPool, resId)
                    soundId?.let {
                        soundMap[resId] = it
                        Log.d("MainActivity2", "重新加载声音: $resId -> soundId: $it")
                    }
                } catch (e: Exception) {
                    Log.e("MainActivity2", "加载声音失败: $resId", e)
                }
            }

            // 重新设置击打回调
            layoutManager.onHitListener = { pad ->
                soundMap[pad.resId]?.let { soundId ->
                    // 播放原始声音
                    soundPool.play(soundId, 0.8f, 1f, 1, 0, 1f)
                    
                    // 取消回声效果
                     SoundPoolEchoHelper.cancelCurrentEcho()
                }
            }

            val mSharedPreferencesStringDemo = SharedPreferencesStringDemo(this)
            mSharedPreferencesStringDemo.saveKitPath("${assetPath}/thumbnail.png");

        } catch (e: Exception) {
            // 捕获并记录任何刷新过程中的异常
            Log.e("MainActivity2", "刷新鼓面布局时出错", e)
        }
    }

    /**
     * 旋转 pad_7、pad_15、pad_13 的坐标与半径
     * 规则：
     * 若当前 pad_7(x=-1.7f, y=0.6f)，则 pad_7 -> (1.9f, 0.5f, 0.65f), pad_13 -> (-1.7f, 0.2f, 0.55f), pad_15 -> (-1.7f, 0.8f, 0.55f)
     * 否则 pad_7 -> (-1.7f, 0.6f, 0.65f), pad_15 -> (1.9f, 0.8f, 0.55f), pad_13 -> (1.9f, 0.2f, 0.55f)
     */
    private fun rotatePadCoordinates() {
        val targets = mapOf(
            "pad_7" to Triple(-1.7f, 0.6f, 0.65f),
            "pad_15" to Triple(1.9f, 0.8f, 0.55f),
            "pad_13" to Triple(1.9f, 0.2f, 0.55f)
        )

        // pad_7's current position decides the direction. If pad_7 is missing or its x or y is not
        // a Float, the defaults make the method treat the layout as the start state.
        val pad7 = rawTriggers.firstOrNull { it["resId"] == "pad_7.mp3" }
        val currentX = pad7?.get("x") as? Float ?: -1.7f
        val currentY = pad7?.get("y") as? Float ?: 0.6f

        // Exact float comparison holds because the start values are the same literals that
        // switchPadCoordinates writes back, never computed values. Example: the first tap sees
        // (-1.7, 0.6) and moves pad_7 to (1.9, 0.5); the next tap reads x 1.9, fails the test and
        // restores (-1.7, 0.6).
        val isStartState = currentX == -1.7f && currentY == 0.6f

        if (isStartState) {
            // 从起始状态切换到结束状态
            switchPadCoordinates("pad_7", 1.9f, 0.5f, 0.65f)
            // pad_13 and pad_15 cross from x 1.9 to -1.7 and keep their own y values of 0.2 and
            // 0.8.
            switchPadCoordinates("pad_13", -1.7f, 0.2f, 0.55f)
            switchPadCoordinates("pad_15", -1.7f, 0.8f, 0.55f)
        } else {
            // 切换回起始状态（按现有规则）
            switchPadCoordinates("pad_7", -1.7f, 0.6f, 0.65f)
            switchPadCoordinates("pad_15", 1.9f, 0.8f, 0.55f)
            switchPadCoordinates("pad_13", 1.9f, 0.2f, 0.55f)
        }
    }
    /**
     * 通过传入的 isRecordingMode 状态来更新顶部工具栏（圆框）
     */
    private fun updateToolbar(isRecordingMode: Boolean) {
        // Starts from an empty bar each time, so the previous mode's buttons and the glowing
        // indicator are dropped before new ones are added.
        toolbarContainer.removeAllViews()

        /**
         * 顶部工具=<iconRes, padding, label> 与点击动作
         */
        val tools =
            if (isRecordingMode) {
                // Cancel first calls exitRecordingMode, which stops and releases the recorder and
                // starts playing the take. cancelRecording then deletes that file, and the default
                // bar is rebuilt once more.
                listOf(
                    Triple(R.drawable.arrow_back_18, 12, "Cancel") to { exitRecordingMode(); cancelRecording(); updateToolbar(false) },
                    Triple(R.drawable.bg_toumi_circle, 12, "Stop") to { stopRecording() },
                )
            } else {
                // Each entry pairs an icon, a padding in dp and a label with a click action. The
                // label also becomes the contentDescription and selects the Flip and Stop special
                // cases below. The strings given to handleAction must match its branches exactly.
                listOf(
                    Triple(R.drawable.baseline_notes_24, 9, "Config") to { handleAction("关于") },
                    Triple(R.drawable.ic_menu_rotate, 9, "Flip") to { rotateFlipIcon(); handleAction("翻转点击") },
                    Triple(R.drawable.drumset, 9, "Drums") to { handleAction("配置点击") },
                    Triple(R.drawable.ic_play, 9, "Play/Stop") to { handleAction("播放/停止点击") },

                    Triple(R.drawable.bg_red_circle, 2, "Record") to { handleAction("录音点击") },
                )
            }

        tools.forEach { (tuple, action) ->
            val (iconRes, padding, label) = tuple
            // Flip is built on its own so that flipIconView keeps a reference for rotateFlipIcon
            // to animate.
            if (label == "Flip") {
                // 创建翻转图标并保存引用
                flipIconView = ImageView(context).apply {
                    setImageResource(iconRes)
                    contentDescription = label
                    // Buttons are 45dp squares, and the padding shrinks the icon inside that
                    // square, so Record with 2dp padding shows a larger dot than the icons padded
                    // by 9dp.
                    layoutParams = LinearLayout.LayoutParams(dpToPx(45), dpToPx(45))
                    dpToPx(padding).let { p -> setPadding(p, p, p, p) }
                    isClickable = true
                    isFocusable = true
                    setBackgroundResource(R.drawable.bg_toumi_circle)
                    setOnClickListener { v ->
                        rotateFlipIcon() // 触发旋转动画
                        action() // 执行原有动作
                        // 按压动画
                        v.animate()
                            .scaleX(0.9f)
                            .scaleY(0.9f)
                            .setDuration(100)
                            .withEndAction {
                                v.animate()
                                    .scaleX(1f)
                                    .scaleY(1f)
                                    .setDuration(100)
                                    .start()
                            }
                    }
                }
                toolbarContainer.addView(flipIconView)
                // Skips the generic builder below for this entry; return@forEach ends only the
                // current lambda call, not the loop.
                return@forEach // 继续下一个工具项
            }
            val item = ImageView(context).apply {
                setImageResource(iconRes)
                contentDescription = label
                layoutParams = LinearLayout.LayoutParams(dpToPx(45), dpToPx(45))
                dpToPx(padding).let { p -> setPadding(p, p, p, p) }
                isClickable = true
                isFocusable = true
                setBackgroundResource(R.drawable.bg_toumi_circle)
                // The action runs first and the press bounce follows it: 100ms down to 90 percent
                // scale, then 100ms back to full size.
                setOnClickListener { v ->
                    action()
                    // 按压动画
                    v.animate()
                        .scaleX(0.9f)
                        .scaleY(0.9f)
                        .setDuration(100)
                        .withEndAction {
                            v.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(100)
                                .start()
                        }
                }
            }

            // --- 录音模式下在停止按钮前加入录音动画 View ---
            if (isRecordingMode && label == "Stop") {
                // 创建发光圆圈动画
                val recordingIndicator = GlowingCircleView(context).apply {
                    // The glowing indicator sits just before the Stop button, stops the take when
                    // tapped, and starts glowing as soon as it is built. The next updateToolbar
                    // call removes it with the other children.
                    layoutParams = LinearLayout.LayoutParams(
                        dpToPx(39),
                        dpToPx(30)
                    )
                    setOnClickListener {
                        stopRecording()
                    }
                    startGlowing()
                }
                toolbarContainer.addView(recordingIndicator)
            }

            toolbarContainer.addView(item)
        }
    }


    /**
     * Angle the flip icon is set to after each completed spin.
     */
    private var currentRotation = 0f
    /**
     * True while a spin runs, so a new tap can cancel the running spin before starting another.
     */
    private var isRotating = false
    /**
     * Assigned when updateToolbar builds the Flip button; while it is null, rotateFlipIcon does
     * nothing.
     */
    private var flipIconView: ImageView? = null

    /**
     * 点击时的旋转动画（额外加速旋转一圈）
     */
    private fun rotateFlipIcon() {
        flipIconView?.let { iconView ->
            if (isRotating) {
                // ViewPropertyAnimator skips withEndAction on cancel, so the icon keeps its
                // partial angle and the new rotationBy adds a full 360 degrees from there.
                iconView.animate().cancel()
                isRotating = false
            }

            isRotating = true
            iconView.animate()
                .rotationBy(360f)
                .setDuration(500)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withEndAction {
                    isRotating = false
                    // After a full turn the view's rotation is 360 degrees past where it started.
                    // With currentRotation at 0, (0 + 360) % 360 = 0 sets it back to 0, which
                    // looks the same and keeps the stored angle from growing with every tap.
                    currentRotation = (currentRotation + 360f) % 360f
                    iconView.rotation = currentRotation
                }
                .start()
        }
    }

    /**
     * 开始连续旋转
     */
    private fun startContinuousRotation() {
        flipIconView?.let { iconView ->
            if (!isRotating) {
                isRotating = true
                val rotationAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
                    duration = 2000
                    repeatCount = ValueAnimator.INFINITE
                    interpolator = LinearInterpolator()
                    addUpdateListener { animator ->
                        iconView.rotation = animator.animatedValue as Float
                    }

                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            // 动画结束时重置状态
                            isRotating = false
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            isRotating = false
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })
                }
                rotationAnimator.start()

            }
        }
    }

    /**
     * 停止连续旋转
     */
    private fun stopContinuousRotation() {
        flipIconView?.let { iconView ->
            iconView.animate().cancel()
            isRotating = false
        }
    }

    /**
     * 根据消息执行对应的操作
     */
    private fun handleAction(msg: String) {
        // Dispatches on exact string matches; a string matching no branch does nothing.
        if (msg == "配置点击") {
            // When this screen comes back to the front, onRestart and onResume re-read the stored
            // kit path and rebuild if it changed.
            startActivity(Intent(this, KitActivity::class.java))

        } else if (msg == "翻转点击") {
                rotatePadCoordinates()


        } else if (msg == "录音点击") {
            // 触发录音流程（包含权限检查）
            onRecordClick()

        } else if (msg == "播放/停止点击") {
            // Despite the Play/Stop label, this only opens RecordListActivity.
            startActivity(Intent(this, RecordListActivity::class.java))


        } else if (msg == "关于") {
            startActivity(Intent(this, AbuteActivity::class.java))


        }
    }

    /**
     * 检查权限并开启录音
     */
    private fun checkPermissionAndRecord() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), 1)
            return
        }
        enterRecordingMode()
    }

    /**
     * 进入录音模式（toolbar 切换为录音界面）
     */
    private fun enterRecordingMode() {
        // The toolbar switches before the recorder starts; startRecording switches it back if the
        // recorder fails to start.
        isRecordingMode = true
        updateToolbar(true)
        handleAction("开始录音...")
        // Callers in this class reach here only after finding RECORD_AUDIO granted or after
        // receiving the grant, so the permission check inside startRecording passes.
        startRecord()
    }

    /**
     * 退出录音模式（恢复为默认 toolbar）
     */
    private fun exitRecordingMode() {
        // Clears the flag and restores the default bar before the recorder is stopped and playback
        // starts.
        isRecordingMode = false
        updateToolbar(false)
        handleAction("已退出录音")
        // Stops the MediaRecorder first, then plays the take just recorded (outputFile).
        stopRecordAndPlay()
    }

    private fun stopRecordingLogic() {
        exitRecordingMode()
        handleAction("录音已保存")
    }

    private fun startRecord() {
        startRecording()
    }

    private fun stopRecordAndPlay() {
        stopRecording()
        // playAudio gets an empty completion callback, so nothing happens when playback ends.
        outputFile?.let { player.playAudio(it.absolutePath) {} }
    }

    /** 开始录音 */
    private fun startRecording() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        try {
            // 1. 获取外部存储中的一个文件夹，例如 "recordings"
            val recordingsDir = getExternalFilesDir("recordings")
            // Uses the recordings folder in app-specific external storage, which needs no storage
            // permission to write.
            if (recordingsDir != null && !recordingsDir.exists()) {
                recordingsDir.mkdirs()
            }

            // 2. 创建文件实例，文件名使用 "REC_" 前缀加上日期时间(yyyyMMdd_HHmmss)
            val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            // Names resolve only to the second, so two takes started within the same second get
            // the same file name and the second overwrites the first.
            val timestamp = dateFormat.format(Date())
            // 为了确保文件名唯一，我们在年月日后加上更精确的时间
            val fileName = "REC_$timestamp.m4a"
            outputFile = File(recordingsDir, fileName)

            // MediaRecorder requires this order: audio source, then output format, then encoder
            // and output file, then prepare and start. Calls made out of order throw
            // IllegalStateException, which the catch below handles.
            MediaRecorder().also { mediaRecorder = it }.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(outputFile?.absolutePath)
                prepare()
                start()
            }

            // 更新状态
            isRecording = true
            // Rebuilds the recording bar after the recorder has actually started, which also
            // creates a fresh glowing indicator.
            updateToolbar(true)



        } catch (e: Exception) {
            e.printStackTrace()
            // The recorder is already held, so a failed prepare or start frees it and leaves
            // recording mode.
            mediaRecorder?.release()
            mediaRecorder = null
            isRecordingMode = false
            updateToolbar(false)
        }
    }

    /** 停止录音 */
    private fun stopRecording() {
        // stop() throws, for example, when called right after start with no audio captured; the
        // recorder is then still released and the state reset below.
        try {
            mediaRecorder?.apply {
                runCatching { stop() }.onFailure { it.printStackTrace() }
                release()
            }
            mediaRecorder = null
            isRecording = false
            // Puts the default buttons back even when mediaRecorder was already null.
            updateToolbar(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 取消录音并删除文件 */
    private fun cancelRecording() {
        // When the toolbar's Cancel reaches this, exitRecordingMode has already released the
        // recorder, so only the file deletion and the flag reset take effect.
        try {
            mediaRecorder?.apply {
                stop()
                release()
            }
            mediaRecorder = null
            // 删除这个临时的录音文件
            outputFile?.delete()
            isRecording = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 工具函数：dp 转 px */
    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        // Rounds to the nearest pixel by adding 0.5 before truncating. With density 2.75, 45dp
        // gives 123.75 + 0.5 = 124.25, so 124px; 12dp gives 33.5, which truncates to 33px.
        return (dp * density + 0.5f).toInt()
    }


    override fun onResume() {
        super.onResume()
        val mSharedPreferencesStringDemo = SharedPreferencesStringDemo(this)

        var storedPath = mSharedPreferencesStringDemo.getKitPath()

        // An empty or "Guest" (nothing chosen yet) stored value falls back to gfx1 without
        // touching assetPath or the layout.
        if (storedPath.isNotEmpty() && storedPath != "Guest") {
            // A stored gfx1/thumbnail.png becomes gfx1, which equals the initial assetPath, so no
            // rebuild happens.
            storedPath = storedPath.replace("/thumbnail.png", "")

            if (storedPath != assetPath) {
                // assetPath is updated before refreshDrumLayout runs, because that method reads it
                // for the base path and writes it back to preferences.
                assetPath = storedPath
                // 更新资源加载器的全局基础路径
                AssetResourceLoader.setAssetBasePath(assetPath)

                refreshDrumLayout()
                }
        } else {
                    // 如果 storedPath 为空，确保使用默认路径 "gfx1"
                    AssetResourceLoader.setAssetBasePath("gfx1")
        }
    }


    /**
     * onRestart runs before onResume. Once it updates assetPath, the following onResume sees the
     * same path and does not rebuild again.
     */
    override fun onRestart() {
        super.onRestart()
        val mSharedPreferencesStringDemo = SharedPreferencesStringDemo(this)
        var storedPath = mSharedPreferencesStringDemo.getKitPath()

        if (storedPath.isNotEmpty() && storedPath != "Guest") {
            storedPath = storedPath.replace("/thumbnail.png", "")

            if (storedPath != assetPath) {
                Log.i("MainActivity2", "onRestart: 检测到数据变化, 新路径: $storedPath")
                assetPath = storedPath
                // 更新资源加载器的全局基础路径
                AssetResourceLoader.setAssetBasePath(assetPath)
                    refreshDrumLayout()
                }
        } else {
                    AssetResourceLoader.setAssetBasePath("gfx1")
        }
    }


    /**
     * Without the permission, the choice rests only on the app's own stored flag. Once the user
     * has accepted the explanatory dialog, every later tap without permission leads to the
     * settings dialog, whatever the system prompt would still allow.
     */
    private fun onRecordClick() {
        // 1. 如果已拿到权限，直接录音
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            enterRecordingMode()
            return
        }

        // 2. 如果没拿到权限，判断是“第一次申请”还是“被永久拒绝”
        if (isFirstTimeRequesting()) {
            // 第一次申请，弹送去授权的弹窗
            showRecordPermissionDialog()
        } else {
            // 之前已经申请过，说明用户可能点了“不再提醒”，弹去设置页的弹窗
            showGoToSettingsDialog()
        }
    }

    /**
     * 检查是否是第一次申请
     */
    private fun isFirstTimeRequesting(): Boolean {
        val sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing flag reads as false, so a fresh install counts as a first request. Pressing
        // Cancel on the explanatory dialog leaves the flag unset, so the same dialog appears on
        // the next tap.
        return !sp.getBoolean(KEY_HAS_REQUESTED_PERMISSION, false)
    }

    /**
     * 标记已经申请过权限
     */
    private fun markPermissionAsRequested() {
        val sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // apply writes to disk asynchronously but updates the in-memory value at once, so the next
        // isFirstTimeRequesting already sees true.
        sp.edit().putBoolean(KEY_HAS_REQUESTED_PERMISSION, true).apply()
    }

    private fun showRecordPermissionDialog() {
        AlertDialog.Builder(this)
            .setTitle("录音权限申请")
            .setMessage("为了让您能够正常使用录音功能，我们需要获取您的麦克风权限。请在接下来的弹窗中点击“允许”。")
            .setPositiveButton("去授权") { _, _ ->
                markPermissionAsRequested() // 标记已经产生过交互
                // The flag is set before the system prompt opens, so it is recorded whatever the
                // user answers there.
                requestSystemPermission()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showGoToSettingsDialog() {
        // Offers only the settings page, because this path assumes the system prompt will not be
        // shown again.
        AlertDialog.Builder(this)
            .setTitle("权限已被拒绝")
            .setMessage("您之前已拒绝录音权限，无法自动申请。\n请点击“去设置”手动开启麦克风权限。")
            .setPositiveButton("去设置") { _, _ ->
                openAppSettings()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Request code checked in onRequestPermissionsResult; results arriving with any other code are
     * ignored there.
     */
    private val REQUEST_CODE_AUDIO_PERMISSION = 1001
    /**
     * Private SharedPreferences file and key holding the has-asked flag read by
     * isFirstTimeRequesting.
     */
    private val PREFS_NAME = "audio_permission_prefs"
    private val KEY_HAS_REQUESTED_PERMISSION = "has_requested_permission"

    /**
     * 真正调起系统权限弹窗
     */
    private fun requestSystemPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.RECORD_AUDIO),
            REQUEST_CODE_AUDIO_PERMISSION
        )
    }

    /**
     * 处理权限申请结果回调
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_AUDIO_PERMISSION) {
            // Only the first result is checked because the request names RECORD_AUDIO alone. An
            // empty array, which the system delivers when the request is interrupted, counts as a
            // denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 没拒绝 -> 获取成功
                Toast.makeText(this, "权限获取成功", Toast.LENGTH_SHORT).show()
                // Enters recording straight away, so granting the permission also starts a take
                // without a second tap.
                enterRecordingMode() // 获取成功后可以进入录音
            } else {
                // 拒绝了（或者选了不再提醒）
                Toast.makeText(this, "权限被拒绝，请去设置页手动开启", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * 跳转到系统设置页
     */
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // A package URI carrying this app's package name makes the settings intent open this
            // app's own details page.
            data = Uri.fromParts("package", packageName, null)
        }
        startActivity(intent)
    }

    override fun onDestroy() {
        // The echo helper is cancelled before soundPool.release because playModulatedEcho is given
        // that pool to play through. The recorders and the player are stopped after it.
        super.onDestroy()
        // 清理效果资源
        SoundPoolEchoHelper.cancelCurrentEcho()
        soundPool.release()
        RxBus.unregister(this)
        recorder.stopRecording()
        // A take still recording is stopped and kept, which frees the microphone.
        stopRecording()
        // Ends any take still playing from stopRecordAndPlay.
        player.stopPlaying()

    }


}
