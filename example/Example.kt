/*
 * Runs a console demo that queues three snackbars with different lifetimes and prints the light
 * and dark colors of each snackbar's type. It then waits until the queue's list is empty. One
 * coroutine prints the item list whenever the snapshot state changes. Another collects ready items
 * from observeItems and removes them. The global write observer makes snapshotFlow fire outside a
 * Compose host, and it is disposed only after both collectors are cancelled.
 */
package com.prineto.example

import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.graphics.toArgb
import com.app.ui.palette.getColors
import com.prineto.NoticeType
import com.prineto.SnackbarQueue
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

// Shows a few snackbars, removes each one once it is ready and prints the list as it changes.
fun main() = runBlocking {
    // A Compose host sends apply notifications after snapshot writes; plain JVM code does it here,
    // so that snapshotFlow sees the changes.
    val writes = Snapshot.registerGlobalWriteObserver { Snapshot.sendApplyNotifications() }
    val queue = SnackbarQueue(this)

    val printer = launch {
        // snapshotFlow emits only when this mapped list differs from the previous one.
        snapshotFlow { queue.items.map { "${it.snackbar.key} ${it.state} after ${it.elapsed}" } }
            .collect { println("list: $it") }
    }
    val remover = launch {
        queue.observeItems().collect { item ->
            println("ready: ${item.snackbar.key} is ${item.state}, removing it")
            // Removal marks the item Dismissed, and the list empties once all three are, which
            // ends the wait below.
            queue.remove(item.snackbar.key)
        }
    }

    // Lifetimes of 300, 600 and 900 ms make the items become ready one at a time.
    queue.show("saved", type = NoticeType.Success, duration = 300.milliseconds)
    queue.show("offline", type = NoticeType.Warning, duration = 600.milliseconds)
    queue.show("failed", type = NoticeType.Error, duration = 900.milliseconds)
    for (item in queue.items) {
        val type = item.snackbar.type
        for (isDark in listOf(false, true)) {
            val colors = getColors(type, isDark)
            println(
                "$type ${if (isDark) "dark" else "light"}: background #%08X, foreground #%08X, border #%08X"
                    .format(colors.background.toArgb(), colors.foreground.toArgb(), colors.border.toArgb())
            )
        }
    }

    // Neither collector finishes on its own, so both are cancelled only after this returns.
    snapshotFlow { queue.items.isEmpty() }.first { it }
    println("all removed")
    printer.cancel()
    remover.cancel()
    writes.dispose()
}
