/*
 * Exercises the drum screens under Robolectric on a landscape w820dp-h380dp configuration. It
 * covers the splash chain into MainActivity2, pad hit testing, sounds and animation, the flip
 * layout, the kit chooser and the exit dialog. AssetSoundPool turns
 * SoundPool.load(AssetFileDescriptor) into a path load keyed by the asset's offset, so played()
 * can look up plays by that same key. AskedAdSize records the last ADSize built. Private state
 * such as the layout manager, sound pool and bitmap cache is read through the field helper.
 * AssetResourceLoader's caches are cleared before each test, so every test loads its kit afresh.
 */
package com.jalvifen.mydrum

import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaPlayer
import android.media.SoundPool
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvifen.mydrum.dialog.DialogFinsh
import com.jalvifen.mydrum.drum2.AssetResourceLoader
import com.jalvifen.mydrum.drum2.DrumElement
import com.jalvifen.mydrum.drum2.DrumLayoutManager
import com.jalvifen.mydrum.drum2.DrumPadView
import com.jalvifen.mydrum.drum2.MainActivity2
import com.jalvifen.mydrum.kit.GridAdapter
import com.jalvifen.mydrum.kit.KitActivity
import com.jalvifen.mydrum.kit.RecyclerAdapter
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressADView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSoundPool

/** ShadowSoundPool has no load(AssetFileDescriptor); this one names each load by the asset's offset in the apk. */
@Implements(SoundPool::class)
class AssetSoundPool : ShadowSoundPool() {
    /**
     * The key is the descriptor's start offset as a string. played() opens the same asset with
     * openFd and builds the same key, so both sides must keep this format.
     */
    @Implementation
    protected fun load(afd: AssetFileDescriptor, priority: Int): Int = load("${afd.startOffset}", priority)
}

/** Keeps the last ad size made, which the ad stand-in itself ignores. */
@Implements(ADSize::class)
class AskedAdSize {
    /**
     * Replaces the constructor and stores the requested width and height. last is not reset
     * between tests, so it is read only right after the ad is built.
     */
    @Implementation
    fun __constructor__(width: Int, height: Int) { last = width to height }
    companion object { var last: Pair<Int, Int>? = null }
}

/** J2 splash chain, J3 pads, J4 flip, J5 kit chooser, J11 exit dialog (#3), on a landscape phone screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w820dp-h380dp-land", shadows = [AssetSoundPool::class])
class DrumScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Decodes an asset image and samples the pixel at (at, at). The result serves as a fingerprint
     * of which kit or texture was loaded.
     */
    private fun pixel(asset: String, at: Int = 0) = app.assets.open(asset).use { BitmapFactory.decodeStream(it) }.getPixel(at, at)
    /**
     * Walks the decor view and takes the first DrumPadView.
     */
    private val MainActivity2.drum get() = window.decorView.all().filterIsInstance<DrumPadView>().first()
    /**
     * Pads come from the layout manager's private list. Their screenX, screenY and screenR are
     * what touch() and the hit tests use.
     */
    private fun MainActivity2.pads() = field<DrumLayoutManager>("layoutManager").elements
    /**
     * A name such as pad_2 matches resId pad_2.mp3. first throws when no pad has it.
     */
    private fun MainActivity2.pad(name: String) = pads().first { it.resId == "$name.mp3" }
    /**
     * Gives the top-left pixel of the pad view's private background bitmap, compared with a kit's
     * fundo.jpg to tell which kit is shown.
     */
    private fun MainActivity2.background() = drum.field<Bitmap>("backgroundBitmap").getPixel(0, 0)

    /** Plays of [asset] on the activity's SoundPool, as (left, right) volumes. */
    private fun MainActivity2.played(asset: String) = shadowOf(field<SoundPool>("soundPool"))
        .getPathPlaybacks("${app.assets.openFd(asset).startOffset}").map { it.leftVolume to it.rightVolume }

    /**
     * Builds one pointer per given pad, with ids 0, 1 and so on, each at the pad's screenX and
     * screenY shifted down by dy. The single event is then dispatched to the pad view.
     */
    private fun MainActivity2.touch(action: Int, vararg at: DrumElement, dy: Float = 0f) {
        val props = Array(at.size) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(at.size) { MotionEvent.PointerCoords().apply { x = at[it].screenX; y = at[it].screenY + dy } }
        drum.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    /**
     * Performs a full tap as down then up at the same spot.
     */
    private fun MainActivity2.tap(name: String, dy: Float = 0f) = pad(name).let {
        touch(MotionEvent.ACTION_DOWN, it, dy = dy)
        touch(MotionEvent.ACTION_UP, it, dy = dy)
    }

    /**
     * Creates, starts and resumes a fresh MainActivity2. Callers keep the controller when they
     * need later lifecycle steps.
     */
    private fun main() = Robolectric.buildActivity(MainActivity2::class.java).setup()

    @Before
    fun freshProcess() = AssetResourceLoader.clearCache()   // its caches live as long as the process

    @Test
    fun splashPlaysKaiThenOpensDrums() {
        val splash = Robolectric.buildActivity(SplashActivity2::class.java).setup().get()
        splash.window.decorView.byText("MyDrum")
        val next = shadowOf(splash).nextStartedActivity
        assertTrue(splash.isFinishing && next.component!!.className == StartYanS::class.java.name)

        // Every media source gets a 5000 ms duration and no preparation delay, and the create
        // listener captures the player StartYanS makes.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 0) }
        var player: MediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { p, _ -> player = p }
        val yan = Robolectric.buildActivity(StartYanS::class.java, next).setup().get()
        assertTrue(shadowOf(player).sourceResId == R.raw.kai && player!!.isPlaying)
        // Nothing has started at 2500 ms, and MainActivity2 has by 3100 ms, so the hand-off falls
        // between those times.
        idle(2500)
        assertNull(shadowOf(yan).nextStartedActivity)
        idle(600)
        assertEquals(MainActivity2::class.java.name, shadowOf(yan).nextStartedActivity.component!!.className)
        assertTrue(yan.isFinishing)
    }

    @Test
    fun padsPlayTheirOwnSoundAndAnimate() {
        val a = main().get()
        assertEquals(pixel("gfx1/fundo.jpg"), a.background())   // nothing stored ("Guest"): gfx1
        a.tap("pad_2")
        // The tap gives one play of the pad's own asset, at left volume 0.8 and right 1.
        assertEquals(listOf(0.8f to 1f), a.played("gfx1/pad_2.mp3"))
        // The tap starts the scale animation, moves to frame 1 and stamps a texture start time.
        a.pad("pad_2").let { assertTrue(it.isScaling && it.animFrameIndex == 1 && it.textureStartTime > 0) }
        a.tap("pad_15")   // configured without the scale animation
        assertEquals(listOf(0.8f to 1f), a.played("gfx1/pad_15.mp3"))
        a.pad("pad_15").let { assertTrue(!it.isScaling && it.animFrameIndex == 1) }
        // Drawing once into an 820×380 bitmap fills bitmapCache with the pictures the pads use.
        a.drum.draw(Canvas(Bitmap.createBitmap(820, 380, Bitmap.Config.ARGB_8888)))
        val drawn = a.drum.field<Map<String, Bitmap>>("bitmapCache")
        // After its tap, pad_15 is drawn with the reflector texture: the cached pixel at (128,
        // 128) matches that file's.
        assertEquals(pixel("gfx1/pad_15_reflector.png", 128), drawn.getValue("pad_15_reflector.png").getPixel(128, 128))
        assertTrue("motion.png" in drawn && "pad_9.png" in drawn)
        // Thirteen distinct centre colours among the cached pad_ pictures show that the pads draw
        // different images, not one shared image.
        assertEquals(13, drawn.filterKeys { it.startsWith("pad_") }.values.map { it.getPixel(128, 128) }.toSet().size)
        fun Int.light() = Color.red(this) + Color.green(this) + Color.blue(this)
        // The reflector is lighter than the plain pad picture, so a tap visibly lights the pad.
        assertTrue(pixel("gfx1/pad_15_reflector.png", 128).light() > pixel("gfx1/pad_15.png", 128).light())

        // two fingers on two pads play both
        a.touch(MotionEvent.ACTION_DOWN, a.pad("pad_1"))
        // POINTER_DOWN for the second pointer carries index 1 in the pointer-index bits. Both
        // pointers are in this event, yet pad_1 plays only once, so a pointer that is already down
        // does not play again.
        a.touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), a.pad("pad_1"), a.pad("pad_3"))
        assertEquals(1, a.played("gfx1/pad_1.mp3").size)
        assertEquals(1, a.played("gfx1/pad_3.mp3").size)
    }

    @Test
    fun hitReachIsThePadPlusFivePercent() {
        val a = main().get()
        val r = a.pad("pad_10").screenR   // nothing else above pad_10
        // At 1.04 radii above the centre the touch is inside the 5% margin and plays. At 1.06
        // radii nothing plays, so one play in total.
        a.tap("pad_10", dy = -1.04f * r)
        a.tap("pad_10", dy = -1.06f * r)   // outside every pad
        assertEquals(1, a.played("gfx1/pad_10.mp3").size)
        // Only pad_10 shows the hit frame, so the miss lit no neighbour either.
        assertEquals(listOf("pad_10.mp3"), a.pads().filter { it.animFrameIndex == 1 }.map { it.resId })
        a.pad("pad_10").tiltAngleX = 1.0472f   // tilted 60°: drawn at half height
        // With a 60° tilt the reach is 0.5 × 1.05 = 0.525 radii, so 0.6 radii above the centre
        // misses and the count stays at 1.
        a.tap("pad_10", dy = -0.6f * r)
        assertEquals(1, a.played("gfx1/pad_10.mp3").size)
    }

    @Test
    fun effectEasesInAndOut() {
        // Position and names do not matter here; only the effect timing is checked.
        val e = DrumElement(0, "block", 0f, 0f, 1f, "a", "b", "c")
        e.setTextureEffectParams(enableEffect = true, effectDuration = 1f)
        e.startEffect()
        // With a 1 s effect, progress at 250, 500, 750 and 1000 ms is 0.125, 0.5, 0.875 and 1.
        // This is slow at both ends and fast in the middle, as with 2t² for t = 0.25 giving 0.125.
        assertEquals(listOf(0.125f, 0.5f, 0.875f, 1f), listOf(250, 500, 750, 1000).map { e.getEffectProgress(e.effectStartTime + it) })
    }

    @Test
    fun flipMovesThreePadsAcrossAndBack() {
        val a = main().get()
        // Maps each pad name without .mp3 to its screenX.
        fun xs() = a.pads().associate { it.resId.removeSuffix(".mp3") to it.screenX }
        val start = xs()
        // Half the screen width in pixels separates left from right.
        val mid = a.resources.displayMetrics.widthPixels / 2f
        a.window.decorView.byDescription("Flip").performClick()
        val flipped = xs()
        // A pad has moved when its x lies on the other side of the midline after the flip.
        val moved = start.keys.filter { (start[it]!! < mid) != (flipped[it]!! < mid) }
        assertEquals(setOf("pad_7", "pad_13", "pad_15"), moved.toSet())
        // Every other pad keeps exactly the same x.
        assertEquals(start - moved, flipped - moved)
        // The tap uses the pad's new position, so a play here shows that hit testing follows the
        // moved pads.
        a.tap("pad_7")
        assertEquals(1, a.played("gfx1/pad_7.mp3").size)

        a.window.decorView.byDescription("Flip").performClick()
        // A second flip restores every position.
        assertEquals(start, xs())
        a.tap("pad_13")
        assertEquals(1, a.played("gfx1/pad_13.mp3").size)
    }

    @Test
    fun chosenKitLoadsAndStaysChosen() {
        val main = main()
        val a = main.get()
        a.window.decorView.byDescription("Drums").performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(KitActivity::class.java.name, intent.component!!.className)
        // Pausing and stopping the drum screen mirrors it going behind KitActivity. restart and
        // resume later bring it back to pick up the choice.
        main.pause().stop()

        val kit = Robolectric.buildActivity(KitActivity::class.java, intent).setup().get()
        // Runs the main looper's pending work so the lists are populated before they are read.
        idle()
        val root = kit.window.decorView
        // Picks a RecyclerView by the type of its adapter, since both lists live in the same tree.
        fun list(type: Class<*>) = root.all().filterIsInstance<RecyclerView>().first { type.isInstance(it.adapter) }
        // The grid holds 28 kits in 3 columns.
        assertEquals(28, list(GridAdapter::class.java).adapter!!.itemCount)
        assertEquals(3, (list(GridAdapter::class.java).layoutManager as GridLayoutManager).spanCount)
        // The row around this label has loaded a picture into at least one ImageView.
        assertTrue((root.byText("推荐项目 2").parent as ViewGroup).all().any { it is ImageView && it.drawable != null })

        (root.byText("全部").parent as View).performClick()
        idle()
        val rows = list(RecyclerAdapter::class.java)
        assertEquals(1, (rows.layoutManager as GridLayoutManager).spanCount)
        assertEquals(28, rows.adapter!!.itemCount)
        (rows.byText("推荐项目 2").parent as View).performClick()   // gfx10
        assertTrue(kit.isFinishing)

        main.restart().resume()
        // Back in front, the drum screen shows gfx10's background and plays gfx10's sounds.
        assertEquals(pixel("gfx10/fundo.jpg"), a.background())
        a.tap("pad_4")
        assertEquals(1, a.played("gfx10/pad_4.mp3").size)

        // With the caches cleared, the next start can get gfx10 only from what was stored.
        AssetResourceLoader.clearCache()
        val again = main().get()   // a later start keeps gfx10
        assertEquals(pixel("gfx10/fundo.jpg"), again.background())
        again.tap("pad_4")
        assertEquals(1, again.played("gfx10/pad_4.mp3").size)
    }

    @Test
    @Config(shadows = [AskedAdSize::class])
    fun backShowsExitDialogOnce() {
        val a = main().get()
        idle()
        a.onBackPressedDispatcher.onBackPressed()
        // A second back press while the dialog is up opens no other dialog, so exactly one has
        // been shown.
        a.onBackPressedDispatcher.onBackPressed()
        val d = ShadowDialog.getLatestDialog() as DialogFinsh
        assertTrue(d.isShowing && ShadowDialog.getShownDialogs().size == 1)
        val container = d.findViewById<ViewGroup>(R.id.container)
        // The dialog's container holds one native ad view.
        assertTrue(container.childCount == 1 && container.getChildAt(0) is NativeExpressADView)
        assertEquals(ADSize.FULL_WIDTH to ADSize.AUTO_HEIGHT, AskedAdSize.last)   // a size the ad can be shown at
        // closead empties the ad container, and restar dismisses the dialog.
        d.findViewById<View>(R.id.closead).performClick()
        assertEquals(0, container.childCount)
        d.findViewById<View>(R.id.restar).performClick()
        assertFalse(d.isShowing)
    }
}
