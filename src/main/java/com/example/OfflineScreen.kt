/*
 * Full-screen error page that centres the given message over the dark background, with a Retry
 * button below it. The composable holds no state of its own: the caller decides when it shows,
 * what the text says and what retrying does.
 */
package com.example

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.ui.theme.darkBackground
import com.example.ui.theme.minimalWhite

@Composable
fun OfflineScreen(onRetry: () -> Unit, message: String?) {
    Column(
        modifier = Modifier.fillMaxSize().background(darkBackground).padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null message shows as empty text, which leaves only the button visible.
        Text(text = message.orEmpty(), color = minimalWhite, textAlign = TextAlign.Center)
        // The button only forwards the click to onRetry, with no action of its own.
        Button(onClick = onRetry, modifier = Modifier.padding(top = 24.dp)) {
            Text("Retry")
        }
    }
}
