/*
 * Launches the app the way the launcher would and prints the screen it ends on. It follows each
 * activity that finishes right after starting another. It then prints the Application class, the
 * final activity, and every shown view that has text or a content description, indented by depth.
 */
package com.jalvifen.mydrum

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start (README): launches the manifest's launcher under the manifest's Application and prints what is on screen. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // This is null when the manifest has no launcher activity; the loop then never runs and
        // activity!! below throws.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (intent != null) {   // follow screens that finish and hand on at once
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(cls, intent).setup().get()
            // Runs main-looper tasks already due, such as posted hand-offs, before isFinishing is
            // checked.
            shadowOf(Looper.getMainLooper()).idle()
            intent = if (activity.isFinishing) shadowOf(activity).nextStartedActivity else null
        }
        println("application: ${app.javaClass.name}")
        println("on screen: ${activity!!.javaClass.name}")
        fun dump(v: View, depth: Int) {
            // A hidden view is skipped together with its whole subtree.
            if (!v.isShown) return
            val text = (v as? TextView)?.text?.toString().orEmpty()
            val desc = v.contentDescription?.toString().orEmpty()
            if (text.isNotEmpty() || desc.isNotEmpty())
                println("  ".repeat(depth) + v.javaClass.simpleName + (if (text.isNotEmpty()) " \"$text\"" else "") + (if (desc.isNotEmpty()) " [$desc]" else ""))
            if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
        }
        dump(activity.window.decorView, 0)
    }
}
