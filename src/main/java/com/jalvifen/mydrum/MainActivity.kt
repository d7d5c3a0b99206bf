/*
 * Compose-based activity: onCreate turns on edge-to-edge drawing and then sets its content.
 * Greeting renders a single "Hello <name>!" Text, and GreetingPreview wraps it in MyDrumTheme so
 * it shows in the IDE preview only.
 */
package com.jalvifen.mydrum

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.jalvifen.mydrum.ui.theme.MyDrumTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
        }
    }
}

@Composable
fun Greeting(name: String, modifier: Modifier = Modifier) {
    Text(
        text = "Hello $name!",
        modifier = modifier
    )
}

@Preview(showBackground = true)
@Composable
fun GreetingPreview() {
    MyDrumTheme {
        Greeting("Android")
    }
}
