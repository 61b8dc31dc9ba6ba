/*
 * Keeps a Compose snapshot list of snackbar items, one per caller-supplied key, and runs a
 * coroutine timer per key that marks its item Dismissing once the snackbar's duration has been
 * counted. show adds or replaces an item and starts its timer. dismiss, remove and cancelTimer
 * stop timers, and restartTimer resumes a stopped one from the elapsed time saved when the
 * previous job ended. Because the list is snapshot state, countVisible and observeItems re-emit
 * through snapshotFlow whenever items change.
 */
package com.prineto

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshotFlow
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.map

class SnackbarQueue(private val scope: CoroutineScope) {
    private val mutableItems = mutableStateListOf<SnackbarItem>()
    val items: List<SnackbarItem> = mutableItems
    private val timers = mutableMapOf<Any, Job>()
    private var onRemoved: ((Snackbar) -> Unit)? = null

    fun clearListener() {
        onRemoved = null
    }


    fun show(
        key: Any,
        id: Any = KeyGenerator.next(),
        type: NoticeType = NoticeType.Normal,
        duration: Duration = Durations.default()
    ): Snackbar {
        val snackbar = Snackbar(key, id, type, duration)

        // Showing an existing key replaces that item in place, keeping its position and elapsed
        // time, so the new timer counts only what remains: with duration 5s and elapsed 2s, the
        // first delay is 3s.
        val existingIndex = items.indexOfFirst { it.snackbar.key == snackbar.key }
        if (existingIndex != -1) {
            // Update snack inside existing SnackbarItem
            val existingItem = items[existingIndex]
            val newItem = existingItem.copy(
                snackbar = snackbar,
                state = ItemState.Visible
            )
            mutableItems[existingIndex] = newItem
            startTimer(snackbar, newItem.elapsed)
        } else {
            mutableItems.add(SnackbarItem(snackbar))
            startTimer(snackbar, Duration.ZERO)
        }
        return snackbar
    }

    fun dismiss(key: Any) {
        val existingIndex = items.indexOfFirst { it.snackbar.key == key }
        if (existingIndex != -1) {
            val existingItem = items[existingIndex]
            // Only items whose canDismiss is true move to Dismissing, but the key's timer is
            // cancelled in every case, even when no item has that key.
            val newItem = if (existingItem.canDismiss()) {
                existingItem.copy(state = ItemState.Dismissing)
            } else {
                existingItem
            }
            if (newItem != existingItem) {
                mutableItems[existingIndex] = newItem
            }
        }

        timers[key]?.cancel()
    }

    private fun startTimer(snackbar: Snackbar, elapsed: Duration) {
        val key: Any = snackbar.key
        timers[key]?.cancel()

        // Shared with the completion handler, this grows only after a delay finishes, so time
        // spent in a cancelled delay is not counted: with no prior elapsed time, cancelling 4s
        // into a 5s wait still saves zero, and a restart waits the full 5s.
        var accElapsed = elapsed
        val job = scope.launch {
            // If the saved elapsed time already exceeds the duration, this step is negative, delay
            // returns at once and the loop ends on its first check.
            var step = snackbar.duration - elapsed
            var didDelay = false

            while (true) {
                if (didDelay) {
                    accElapsed += step
                    // After each delay the item's current duration is read again. If a 3s step
                    // finishes and the duration is now 8s, the next step is 5s.
                    val current = items.firstOrNull { it.snackbar.key == key }?.snackbar
                    val target = current?.duration ?: snackbar.duration
                    if (accElapsed >= target) {
                        break
                    }

                    step = target - accElapsed
                    didDelay = false
                    continue
                }

                if (!isActive) {
                    break
                }

                delay(step)
                didDelay = true
            }

            // Done counting; mark item as Dismissing if it exists.
            val idx = items.indexOfFirst { it.snackbar.key == key }
            if (idx != -1) {
                val item = items[idx]
                val newItem = item.copy(state = ItemState.Dismissing)
                if (newItem != item) mutableItems[idx] = newItem
            }
        }
        // Runs on normal completion and on cancellation, saving the counted time into the item for
        // restartTimer.
        job.invokeOnCompletion {
            onTimerFinished(key, job, accElapsed)
        }

        timers[key] = job
    }

    fun remove(key: Any) {
        val index = items.indexOfFirst { it.snackbar.key == key }
        if (index == -1) return
        val item = items[index]

        val newItem = item.copy(state = ItemState.Dismissed)
        if (newItem != item) {
            mutableItems[index] = newItem
        }

        val job = timers[key]
        if (job != null && job.isActive) job.cancel()

        // Dismissed items stay in the list until every item is Dismissed, and only then is the
        // whole list cleared.
        if (items.all { it.isDismissed() }) {
            mutableItems.clear()
        }
    }

    fun cancelTimer(key: Any) {
        timers[key]?.cancel()
    }

    /**
     * Restarts the timer for the given snackbar key, carrying over the elapsed time.
     * If a timer is still running, or the elapsed time already reaches the duration, this is a no-op.
     */
    fun restartTimer(key: Any) {
        val job = timers[key]
        if (job != null && job.isActive) return

        val item = items.firstOrNull { it.snackbar.key == key }
        if (item == null) return

        if (item.elapsed >= item.snackbar.duration) return

        startTimer(item.snackbar, elapsed = item.elapsed)
    }

    /**
     * Counts items that are ready or dismissable in the inclusive index range. If either bound is
     * outside the current list it emits 0, and flags [true, false, true] over 0..2 give 2.
     */
    fun countVisible(startIndex: Int, endIndex: Int): Flow<Int> {
        return snapshotFlow { visibleFlags() }.map { flags ->
            if (startIndex !in flags.indices || endIndex !in flags.indices) {
                0
            } else {
                (startIndex..endIndex).count { flags[it] }
            }
        }
    }

    /**
     * Each list change re-emits every item whose isReady is true, not only newly ready ones.
     */
    fun observeItems() = snapshotFlow { pairWithExpired() }
        .flatMapMerge { it.asFlow() }
        .filter { it.second }.map { it.first }

    private fun onTimerFinished(key: Any, job: Job, elapsed: Duration) {
        val index = items.indexOfFirst { it.snackbar.key == key }
        if (index != -1) {
            val existing = items[index]
            val updated = existing.copy(elapsed = elapsed)
            if (updated != existing) {
                mutableItems[index] = updated
            }
        }

        // When startTimer replaces a job, the old job's handler runs after the new one is stored.
        // This check stops it from removing the new job's entry.
        if (timers[key] == job) {
            timers.remove(key)
        }
    }

    private fun visibleFlags(): List<Boolean> = items.map { it.isReady() || it.canDismiss() }

    private fun pairWithExpired(): List<Pair<SnackbarItem, Boolean>> =
        items.map { it to it.isReady() }
}
