/*
 * Binds a fixed list of GridItem to RecyclerView cells. onCreateViewHolder inflates the layout
 * named by itemLayout, which a subclass such as RecyclerAdapter overrides to reuse this binding
 * with another layout. onBindViewHolder fills the title and image and sends a tap to onClick with
 * that cell's item.
 */
package com.jalvifen.mydrum.kit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalvifen.mydrum.R
import com.jalvifen.mydrum.util.showAsset

/**
 * Grid of kits: each cell shows the kit's thumbnail from assets and its title. RecyclerAdapter
 * shows the same in list rows.
 */
open class GridAdapter(
    private val context: Context,
    private val items: List<GridItem>,
    private val onClick: (GridItem) -> Unit
) : RecyclerView.Adapter<GridAdapter.ViewHolder>() {

    /**
     * Read only when a view is created, after construction, so a subclass's override is already
     * set; that layout must hold the same imageView and title ids, or ViewHolder cannot be built.
     */
    protected open val itemLayout = R.layout.item_grid

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val title: TextView = view.findViewById(R.id.title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(itemLayout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        // The tag is the runtime class name, so an image that fails to load in a RecyclerAdapter
        // logs under "RecyclerAdapter".
        holder.imageView.showAsset(item.assetPath, javaClass.simpleName)
        holder.itemView.setOnClickListener { onClick(item) }
    }

    override fun getItemCount(): Int = items.size
}
