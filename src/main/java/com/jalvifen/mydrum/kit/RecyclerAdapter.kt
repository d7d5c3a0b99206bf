package com.jalvifen.mydrum.kit

import android.content.Context
import com.jalvifen.mydrum.R

/**
 * List of kits: each row shows the kit's thumbnail from assets and its title.
 */
class RecyclerAdapter(context: Context, items: List<GridItem>, onClick: (GridItem) -> Unit) :
    GridAdapter(context, items, onClick) {
    override val itemLayout = R.layout.item_recycler
}
