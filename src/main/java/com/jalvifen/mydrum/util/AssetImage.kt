package com.jalvifen.mydrum.util

import android.graphics.BitmapFactory
import android.util.Log
import android.widget.ImageView
import java.io.IOException

/**
 * Shows the image at [assetPath] in assets. A missing one is logged under [tag] and leaves the view
 * empty.
 */
fun ImageView.showAsset(assetPath: String, tag: String) {
    try {
        context.assets.open(assetPath).use { setImageBitmap(BitmapFactory.decodeStream(it)) }
    } catch (e: IOException) {
        Log.e(tag, "Failed to load image: $assetPath", e)
        setImageDrawable(null)
    }
}
