/*
 * Three colours shared by the theme and the screens: two dark backgrounds and an off-white.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val darkBackground = Color(0xFF0E0E10)
val darkSurface = Color(0xFF1E1E22)
val minimalWhite = Color(0xFFF2F2F2)
