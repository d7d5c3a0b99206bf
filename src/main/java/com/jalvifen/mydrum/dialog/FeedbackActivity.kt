/*
 * Collects feedback text, checks that it is not blank and has at least five characters, then shows
 * a loading state. It waits two seconds in a lifecycle-bound coroutine and then reports success.
 * The text is not passed to any other code shown here. Up navigation closes the screen.
 */
package com.jalvifen.mydrum.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.jalvifen.mydrum.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.appcompat.app.AppCompatActivity

class FeedbackActivity : AppCompatActivity() {

    /**
     * All four fields are lateinit and are assigned in initViews, so nothing may touch them before
     * onCreate has run it.
     */
    private lateinit var etContent: EditText
    private lateinit var btnSubmit: Button
    private lateinit var loadingOverlay: View
    private lateinit var tilFeedback: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        initViews()
        setupListeners()
    }

    private fun initViews() {
        etContent = findViewById(R.id.et_feedback_content)
        btnSubmit = findViewById(R.id.btn_submit)
        loadingOverlay = findViewById(R.id.loading_overlay)
        tilFeedback = findViewById(R.id.til_feedback)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupListeners() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        btnSubmit.setOnClickListener {
            submitFeedback()
        }
    }

    private fun submitFeedback() {
        // Trimming means input made only of spaces counts as empty. "ab   " becomes "ab", which
        // has length 2 and fails the length check below.
        val content = etContent.text.toString().trim()
        if (content.isEmpty()) {
            tilFeedback.error = "反馈内容不能为空"
            return
        }
        // Clears any earlier error first, so fixing the text does not leave a stale message.
        tilFeedback.error = null
        // The check counts characters after trimming: "abcd" is rejected and "abcde" passes.
        if (content.length < 5) {
            tilFeedback.error = "请至少输入5个字符以便我们更好地理解"
            return
        }
        // Disabling the button here means a second tap cannot start another coroutine while one is
        // still waiting.
        setLoading(true)
        // Because the coroutine runs in lifecycleScope, leaving the screen cancels the two-second
        // wait.
        lifecycleScope.launch {
            try {
                delay(2000)
                setLoading(false)
                showSuccess()
            } catch (e: Exception) {
                setLoading(false)
                showError("提交失败，请检查网络连接")
            }
        }
    }

    /**
     * Each branch sets the overlay, the enabled state and the label, so the false branch fully
     * undoes the true branch.
     */
    private fun setLoading(loading: Boolean) {
        if (loading) {
            loadingOverlay.visibility = View.VISIBLE
            btnSubmit.isEnabled = false
            btnSubmit.text = "提交中..."
        } else {
            loadingOverlay.visibility = View.GONE
            btnSubmit.isEnabled = true
            btnSubmit.text = "提交反馈"
        }
    }

    private fun showSuccess() {
        Toast.makeText(this, "反馈提交成功！感谢您的建议", Toast.LENGTH_SHORT).show()
        // The input is cleared only on success, so after a failure the user can retry without
        // retyping.
        etContent.text?.clear()
    }

    private fun showError(message: String) {
        Snackbar.make(btnSubmit, message, Snackbar.LENGTH_LONG).show()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
