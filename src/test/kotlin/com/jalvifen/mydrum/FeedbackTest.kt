/*
 * Checks FeedbackActivity's submit flow. Accepted text disables the button, relabels it and shows
 * a loading overlay. 2000 ms later on the main looper, it toasts a thank-you, re-enables the
 * button and clears the text. Rejected text only sets an error on til_feedback and keeps the
 * button enabled. JUnit makes a new instance for each test, so the activity and its views are
 * built fresh each time.
 */
package com.jalvifen.mydrum

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.jalvifen.mydrum.dialog.FeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private val a = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
    private val text = a.findViewById<EditText>(R.id.et_feedback_content)
    private val button = a.findViewById<Button>(R.id.btn_submit)
    /**
     * Reads the error set on the view with id til_feedback as text; null when none is set.
     */
    private val error get() = a.findViewById<TextView>(R.id.til_feedback).error?.toString()

    @Test
    fun validFeedbackLoadsThenThanksAndToolbarNavigationFinishes() {   // J9
        text.setText("鼓声很好听，谢谢")
        button.performClick()
        assertEquals(listOf(false, "提交中...", View.VISIBLE),
            listOf(button.isEnabled, button.text.toString(), a.findViewById<View>(R.id.loading_overlay).visibility))
        // No toast appears before the clock moves, because the result is delayed.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        idle(2000)
        assertEquals("反馈提交成功！感谢您的建议", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(true, "提交反馈", View.GONE, ""), listOf(button.isEnabled, button.text.toString(),
            a.findViewById<View>(R.id.loading_overlay).visibility, text.text.toString()))
        // The toolbar's only ImageButton is its navigation icon.
        a.findViewById<Toolbar>(R.id.toolbar).all().filterIsInstance<ImageButton>().single().performClick()
        assertEquals(true, a.isFinishing)
    }

    @Test
    fun emptyBlankAndShortTextAreRejected() {
        // The string "  abcd  " is rejected although it has eight characters, so its length is
        // counted after trimming; blank text gets the same message as empty text.
        for ((input, msg) in listOf("" to "反馈内容不能为空", "   " to "反馈内容不能为空",
            "  abcd  " to "请至少输入5个字符以便我们更好地理解")) {
            text.setText(input)
            button.performClick()
            assertEquals(msg, error)
            assertEquals(true, button.isEnabled)
        }
        // Even after the delay no toast appears, so rejected input never started a submission.
        idle(2000)
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }
}
