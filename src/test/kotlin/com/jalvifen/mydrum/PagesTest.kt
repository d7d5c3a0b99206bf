package com.jalvifen.mydrum

import android.app.Activity
import android.view.View
import android.webkit.WebView
import com.jalvifen.mydrum.dialog.LinsActivity
import com.jalvifen.mydrum.dialog.YisiActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PagesTest {
    @Test
    fun agreementAndPrivacyPagesLoadTheirAssetAndBackFinishes() {   // J10
        for ((cls, asset, title) in listOf(
            Triple(LinsActivity::class.java, "aa", "用户协议"),
            Triple(YisiActivity::class.java, "prvia2", "隐私政策"))) {
            val a: Activity = Robolectric.buildActivity(cls).setup().get()
            val web = a.findViewById<WebView>(R.id.webview)
            val url = "file:///android_asset/$asset"
            assertEquals(url, shadowOf(web).lastLoadedUrl)
            assertTrue(a.assets.open(asset).reader().readText().contains("<title>$title</title>"))
            val bar = a.findViewById<View>(R.id.progressbar)
            // The client's callbacks are invoked directly, since the shadow WebView only records
            // the loaded URL. The bar is VISIBLE on start and INVISIBLE, not GONE, on finish.
            shadowOf(web).webViewClient.onPageStarted(web, url, null)
            assertEquals(View.VISIBLE, bar.visibility)
            shadowOf(web).webViewClient.onPageFinished(web, url)
            assertEquals(View.INVISIBLE, bar.visibility)
            a.findViewById<View>(R.id.back).performClick()
            assertTrue(a.isFinishing)
        }
    }
}
