package com.jalvifen.mydrum.kit

/**
 * One kit in the picker. assetPath is the kit's thumbnail under assets, e.g. "gfx1/thumbnail.png".
 */
data class GridItem(
    val id: Int,
    val title: String,
    val assetPath: String,
    val isSelected: Boolean
)
