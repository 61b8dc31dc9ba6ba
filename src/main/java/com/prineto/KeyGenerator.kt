/*
 * Hands out increasing Long values from an atomic counter, starting at one.
 */
package com.prineto

import java.util.concurrent.atomic.AtomicLong

object KeyGenerator {
    private val last = AtomicLong()

    fun next(): Long = last.incrementAndGet()
}
