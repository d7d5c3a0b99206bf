/*
 * Shows one tab page whose layout depends on the category string passed in through the fragment
 * arguments. newInstance stores that string in a Bundle, onCreate reads it back into category, and
 * onViewCreated builds a fixed list of GridItem entries and attaches it to the RecyclerView. The
 * exact string "推荐" gets a three-column GridAdapter; every other value gets a one-column
 * RecyclerAdapter. Both adapters send taps to onGridItemClicked, which saves the tapped item's
 * asset path and then posts it on RxBus.
 */
package com.example.viewpagertabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvifen.mydrum.MessageEventt
import com.jalvifen.mydrum.R
import com.jalvifen.mydrum.RxBus
import com.jalvifen.mydrum.kit.GridAdapter
import com.jalvifen.mydrum.kit.GridItem
import com.jalvifen.mydrum.kit.RecyclerAdapter
import com.jalvifen.mydrum.util.SharedPreferencesStringDemo

class CategoryFragment : Fragment() {
    companion object {
        private const val ARG_CATEGORY = "arg_category"
        /**
         * The category goes into the arguments Bundle rather than a constructor parameter, because
         * Android re-creates fragments through the no-argument constructor and restores only their
         * arguments.
         */
        fun newInstance(category: String): CategoryFragment {
            return CategoryFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CATEGORY, category)
                }
            }
        }
    }

    /**
     * Stays null if the fragment has no arguments or no stored string; a null value does not equal
     * "推荐", so it gets the one-column list.
     */
    private var category: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            category = it.getString(ARG_CATEGORY)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Adapters show items in list order, not id order, so the eighth cell holds id 23 and ids
        // 8 to 22 come after it; the same list backs both layouts.
        val gridItems = listOf(
            GridItem(1, "推荐项目 1", "gfx1/thumbnail.png", false),
            GridItem(2, "推荐项目 2", "gfx10/thumbnail.png", false),
            GridItem(3, "推荐项目 3", "gfx11/thumbnail.png", false),
            GridItem(4, "推荐项目 4", "gfx12/thumbnail.png", false),
            GridItem(5, "推荐项目 5", "gfx13/thumbnail.png", false),
            GridItem(6, "推荐项目 6", "gfx9/thumbnail.png", false),
            GridItem(7, "推荐项目 7", "gfx26/thumbnail.png", false),
            GridItem(23, "推荐项目 23", "gfx21/thumbnail.png", false),
            GridItem(8, "推荐项目 8", "gfx01/thumbnail.png", false),
            GridItem(9, "推荐项目 9", "gfx2/thumbnail.png", false),
            GridItem(10, "推荐项目 10", "gfx14/thumbnail.png", false),
            GridItem(11, "推荐项目 11", "gfx3/thumbnail.png", false),
            GridItem(12, "推荐项目 12", "gfx4/thumbnail.png", false),
            GridItem(13, "推荐项目 13", "gfx5/thumbnail.png", false),
            GridItem(14, "推荐项目 14", "gfx6/thumbnail.png", false),
            GridItem(15, "推荐项目 15", "gfx7/thumbnail.png", false),
            GridItem(16, "推荐项目 16", "gfx8/thumbnail.png", false),
            GridItem(17, "推荐项目 17", "gfx15/thumbnail.png", false),
            GridItem(18, "推荐项目 18", "gfx16/thumbnail.png", false),
            GridItem(19, "推荐项目 19", "gfx17/thumbnail.png", false),
            GridItem(20, "推荐项目 20", "gfx18/thumbnail.png", false),
            GridItem(21, "推荐项目 21", "gfx19/thumbnail.png", false),
            GridItem(22, "推荐项目 22", "gfx20/thumbnail.png", false),
            GridItem(23, "推荐项目 23", "gfx22/thumbnail.png", false),
            GridItem(24, "推荐项目 24", "gfx23/thumbnail.png", false),
            GridItem(25, "推荐项目 25", "gfx24/thumbnail.png", false),
            GridItem(26, "推荐项目 26", "gfx25/thumbnail.png", false),
            GridItem(27, "推荐项目 27", "gfx27/thumbnail.png", false)
        )
        // String equality on the exact text "推荐" is the only test that picks the grid layout.
        if (category == "推荐"){
            val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.visibility = View.VISIBLE
            // With 28 items and a span count of 3, the grid has nine full rows plus a tenth row
            // holding one item.
            recyclerView.layoutManager = GridLayoutManager(context, 3)
            // requireContext throws if the fragment is detached, but onViewCreated runs while it
            // is attached; the lambda hands each tapped item to onGridItemClicked.
            recyclerView.adapter = GridAdapter(requireContext(), gridItems) { item ->
                onGridItemClicked(item)
            }

            // The ?. call lets the layout lack this view without throwing; in the "推荐" case the
            // grid fills the page on its own.
            view.findViewById<TextView>(R.id.tvCategoryTitle)?.visibility = View.GONE
            view.findViewById<TextView>(R.id.tvContent)?.apply{
                visibility = View.GONE
            }
        }else {
            // Unlike the grid branch, these lookups are used without ?., so a layout missing any
            // of the three ids makes this branch throw.
            val tvTitle = view.findViewById<TextView>(R.id.tvCategoryTitle)
            val tvContent = view.findViewById<TextView>(R.id.tvContent)
            val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
            tvTitle.visibility = View.VISIBLE
            tvContent.visibility = View.VISIBLE
            recyclerView.visibility =View.GONE
            recyclerView.visibility = View.VISIBLE
            // A span count of 1 turns the grid manager into a single vertical column, one item per
            // row.
            recyclerView.layoutManager = GridLayoutManager(context, 1)
            recyclerView.adapter = RecyclerAdapter(requireContext(), gridItems) { item ->
                onGridItemClicked(item)
            }

            view.findViewById<TextView>(R.id.tvCategoryTitle)?.visibility = View.GONE
            view.findViewById<TextView>(R.id.tvContent)?.apply {
                visibility = View.GONE
            }
        }
    }



    /**
     * Stores the chosen asset path through saveKitPath, then broadcasts it as a MessageEventt on
     * RxBus.
     */
    private fun onGridItemClicked(item: GridItem) {
        // Writes the item's title, id and asset path to standard output for debugging.
        println("点击了项目: ${item.title} (ID: ${item.id}) (ID: ${item.assetPath})")
        SharedPreferencesStringDemo(context).saveKitPath(item.assetPath)
        // Only subscribers already observing MessageEventt receive this event, because a
        // PublishSubject does not replay events to later subscribers.
        RxBus.post(MessageEventt(item.assetPath))
    }
}
