/*
 * Checks getColors for every NoticeType: the light and dark sets must differ in background and
 * foreground. Two fixed values are pinned: the light Error foreground and the dark Normal
 * background. The type's name is the failure message.
 */
package com.app.ui.palette

import androidx.compose.ui.graphics.Color
import com.prineto.NoticeType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test

class StatusColorsTest {
    @Test
    fun everyTypeHasALightAndADarkSet() {
        for (type in NoticeType.entries) {
            val light = getColors(type, isDark = false)
            val dark = getColors(type, isDark = true)
            assertNotEquals(light.background, dark.background, "$type")
            assertNotEquals(light.foreground, dark.foreground, "$type")
        }
        assertEquals(Color(0xFFE60000), getColors(NoticeType.Error, isDark = false).foreground)
        assertEquals(Color.Black, getColors(NoticeType.Normal, isDark = true).background)
    }
}
