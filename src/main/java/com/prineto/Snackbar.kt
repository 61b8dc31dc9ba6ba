/*
 * Describes one snackbar by lookup key, separate id, notice type and display duration.
 */
package com.prineto

import kotlin.time.Duration

data class Snackbar(
    val key: Any,
    val id: Any,
    val type: NoticeType,
    val duration: Duration
)
