/*
 * Supplies four seconds as the default snackbar display duration.
 */
package com.prineto

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

object Durations {
    fun default(): Duration = 4.seconds
}
