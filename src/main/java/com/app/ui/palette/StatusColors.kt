/*
 * Chooses the colors for a notice from its type and the current theme. Two private maps, one light
 * and one dark, are built once when the file loads. Each map holds a ColorSet for five notice
 * types. getColors is their only reader: it picks the map by the theme flag and then the entry by
 * type.
 */
package com.app.ui.palette

import androidx.compose.ui.graphics.Color
import com.prineto.NoticeType

/**
 * Read by getColors when isDark is false; for example, Warning in light mode comes from here.
 */
private val lightColors = mapOf(
    NoticeType.Normal to ColorSet(
        background = Color.White,
        foreground = Color(0xFF171717),
        border = Color(0xFFEDEDED)
    ),
    NoticeType.Success to ColorSet(
        background = Color(0xFFECFDF3),
        foreground = Color(0xFF008A2E),
        border = Color(0xFFD3FDE5)
    ),
    NoticeType.Info to ColorSet(
        background = Color(0xFFF0F8FF),
        foreground = Color(0xFF0973DC),
        border = Color(0xFFD3E0FD)
    ),
    NoticeType.Warning to ColorSet(
        background = Color(0xFFFFFCF0),
        foreground = Color(0xFFDC7609),
        border = Color(0xFFFDF5D3)
    ),
    NoticeType.Error to ColorSet(
        background = Color(0xFFFFF0F0),
        foreground = Color(0xFFE60000),
        border = Color(0xFFFFE0E1)
    )
)

private val darkColors = mapOf(
    NoticeType.Normal to ColorSet(
        background = Color.Black,
        foreground = Color(0xFFFCFCFC),
        border = Color(0xFF333333)
    ),
    NoticeType.Success to ColorSet(
        background = Color(0xFF001F0F),
        foreground = Color(0xFF59F3A6),
        border = Color(0xFF003D1C)
    ),
    NoticeType.Info to ColorSet(
        background = Color(0xFF000D1F),
        foreground = Color(0xFF5896F3),
        border = Color(0xFF00113D)
    ),
    NoticeType.Warning to ColorSet(
        background = Color(0xFF1D1F00),
        foreground = Color(0xFFF3CF58),
        border = Color(0xFF3D3D00)
    ),
    NoticeType.Error to ColorSet(
        background = Color(0xFF2D0607),
        foreground = Color(0xFFFF9EA1),
        border = Color(0xFF4D0408)
    )
)

// Every notice type has an entry in both palettes.
fun getColors(type: NoticeType, isDark: Boolean): ColorSet {
    val colors = if (isDark) darkColors else lightColors
    // The !! throws NullPointerException if the chosen map lacks the type, so a new NoticeType
    // needs entries in both maps.
    return colors[type]!!
}
