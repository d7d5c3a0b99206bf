/*
 * Supplies ViewPager2 with one CategoryFragment per category string: the page count is the list
 * size, and each page position indexes the list, so page order follows list order.
 */
package com.example.viewpagertabs

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter(
    fragmentActivity: FragmentActivity,
    private val categories: List<String>
) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int = categories.size

    override fun createFragment(position: Int): Fragment {
        // 为每个标签创建对应的 Fragment
        return CategoryFragment.newInstance(categories[position])
    }
}
