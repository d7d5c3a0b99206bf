package com.jalvifen.mydrum.kit

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.example.viewpagertabs.ViewPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jalvifen.mydrum.MessageEventt
import com.jalvifen.mydrum.R
import com.jalvifen.mydrum.RxBus
import com.jalvifen.mydrum.registerInBus

/**
 * Kit picker with the tabs "推荐" and "全部". Picking a kit in either tab closes the screen; the
 * choice itself is stored by CategoryFragment.
 */
class KitActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        val categories = listOf("推荐", "全部")

        viewPager.adapter = ViewPagerAdapter(this, categories)
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = categories[position]
        }.attach()

        // CategoryFragment posts from a click, so this already runs on the main thread.
        RxBus.observe<MessageEventt>()
            .subscribe { finish() }
            .registerInBus(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.unregister(this)
    }
}
