/*
 * Bundles the background, foreground and border colors for one notice style.
 */
package com.app.ui.palette

import androidx.compose.ui.graphics.Color

class ColorSet(
    val background: Color,
    val foreground: Color,
    val border: Color
)
