/*
 * Checks that MainActivity lays out edge to edge, with cutout mode ALWAYS and a transparent status
 * bar, and that it starts with no text. It then sets GreetingPreview as content and expects its
 * greeting. texts() walks the unmerged semantics tree of the window's single Compose root and
 * gathers every Text value depth first.
 */
package com.jalvifen.mydrum

import android.graphics.Color
import android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun edgeToEdgeWithEmptyContentThenGreetingPreview() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, a.window.attributes.layoutInDisplayCutoutMode)
        assertEquals(Color.TRANSPARENT, a.window.statusBarColor)
        fun texts(): List<String> {
            val root = a.window.decorView.all().filterIsInstance<ViewRootForTest>().single()
            fun walk(n: SemanticsNode): List<String> =
                n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap { walk(it) }
            return walk(root.semanticsOwner.unmergedRootSemanticsNode)
        }
        assertEquals(emptyList<String>(), texts())
        a.setContent { GreetingPreview() }
        // Runs the main looper so Compose recomposes before the semantics are read.
        idle()
        assertEquals(listOf("Hello Android!"), texts())
    }
}
