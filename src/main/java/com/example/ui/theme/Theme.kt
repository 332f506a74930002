/*
 * Wraps content in a Material 3 dark scheme built from the shared colours: off-white for primary
 * and for text on background and surface, and dark for text drawn on primary.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

@Composable
fun MyApplicationTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = minimalWhite,
            onPrimary = darkBackground,
            background = darkBackground,
            onBackground = minimalWhite,
            surface = darkSurface,
            onSurface = minimalWhite
        ),
        content = content
    )
}
