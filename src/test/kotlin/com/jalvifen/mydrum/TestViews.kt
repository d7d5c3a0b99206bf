package com.jalvifen.mydrum

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Every view of a tree, depth first. */
fun View.all(): Sequence<View> = sequence {
    yield(this@all)
    if (this@all is ViewGroup) for (i in 0 until childCount) yieldAll(getChildAt(i).all())
}

/** The view whose content description is [desc]. */
fun View.byDescription(desc: String): View = all().first { it.contentDescription?.toString() == desc }

/** The shown TextView whose text is [text]. */
fun View.byText(text: String): TextView = all().filterIsInstance<TextView>().first { it.isShown && it.text.toString() == text }

/** Runs the main looper; with [ms], first moves its clock on by that much. */
fun idle(ms: Long = 0) {
    if (ms > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)) else shadowOf(Looper.getMainLooper()).idle()
}

/** A private field's value, where the host shows the state no other way. */
@Suppress("UNCHECKED_CAST")
fun <T> Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T
