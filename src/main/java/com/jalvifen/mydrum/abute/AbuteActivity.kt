package com.jalvifen.mydrum.abute

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.jalvifen.mydrum.R
import com.jalvifen.mydrum.dialog.FeedbackActivity
import com.jalvifen.mydrum.dialog.LinsActivity
import com.jalvifen.mydrum.dialog.YisiActivity

class AbuteActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_abute)

        val abuteClose=findViewById<ImageView>(R.id.abuteclose)
        val pingja=findViewById<CardView>(R.id.pingja)
        val lins=findViewById<CardView>(R.id.lins)
        val yissto=findViewById<CardView>(R.id.yissto)
        val fankui=findViewById<CardView>(R.id.fankui)

        abuteClose.setOnClickListener {
            finish()
        }
        pingja.setOnClickListener {
            scoreView()
        }
        lins.setOnClickListener {
            startActivity(Intent(this, LinsActivity::class.java))
        }
        yissto.setOnClickListener {
            startActivity(Intent(this, YisiActivity::class.java))
        }
        fankui.setOnClickListener {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }
    }
    /**
     * If no handler is found, nothing happens and the user gets no message, so tapping pingja on a
     * device without a store app has no visible effect.
     */
    fun scoreView() {
        if (hasAnyMarketInstalled(this)) {
            val uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // FLAG_ACTIVITY_NEW_TASK opens the store page in its own task instead of on this
            // screen's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }
    /**
     * Builds an intent that has only a data URI and no action, then counts the activities that
     * resolve it under MATCH_DEFAULT_ONLY; any count above zero returns true.
     */
    fun hasAnyMarketInstalled(context: Context): Boolean {
        val intent = Intent()
        intent.data = Uri.parse("market://details?id=android.browser")
        return context.packageManager.queryIntentActivities(intent,
            PackageManager.MATCH_DEFAULT_ONLY).size != 0
    }
}
