/*
 * Wraps content in MaterialTheme with its default colours, typography and shapes.
 */
package com.jalvifen.mydrum.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun MyDrumTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
