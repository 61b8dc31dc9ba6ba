/*
 * Tests SnackbarQueue inside runTest, with the test scope passed as the queue's scope so that its
 * timers follow the virtual clock moved by advanceTimeBy. Flow tests collect on backgroundScope,
 * which runTest cancels at the end. After each batch of state changes they call applyWrites,
 * because snapshotFlow sees writes only once apply notifications are sent.
 */
package com.prineto

import androidx.compose.runtime.snapshots.Snapshot
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

@OptIn(ExperimentalCoroutinesApi::class)
class SnackbarQueueTest {
    /**
     * single throws on no match or several, so each lookup also asserts that the key appears
     * exactly once.
     */
    private fun SnackbarQueue.item(key: Any) = items.single { it.snackbar.key == key }

    // Lets a snapshotFlow collected on the test's scope see the writes made so far.
    private fun TestScope.applyWrites() {
        Snapshot.sendApplyNotifications()
        // runCurrent runs the tasks the notification scheduled, such as a collector's next
        // emission, without moving the clock.
        runCurrent()
    }

    @Test
    fun showAddsAVisibleItemWithDefaults() = runTest {
        val queue = SnackbarQueue(this)
        val first = queue.show("a")
        val second = queue.show("b")

        assertEquals(listOf("a", "b"), queue.items.map { it.snackbar.key })
        assertEquals(ItemState.Visible, queue.item("a").state)
        assertEquals(NoticeType.Normal, first.type)
        assertEquals(Durations.default(), first.duration)
        // Each show call gets its own id, apart from its key.
        assertNotEquals(first.id, second.id)
    }

    @Test
    fun showingAKeyAgainKeepsItsElapsedTime() = runTest {
        val queue = SnackbarQueue(this)
        queue.show("a", duration = 1.seconds)
        // advanceTimeBy runs only tasks due strictly before the target time, so 1001 ms lets a
        // 1000 ms countdown fire; the full 1 s is then written back as elapsed.
        advanceTimeBy(1001)
        assertEquals(1.seconds, queue.item("a").elapsed)

        // Showing the key again replaces the type and duration in the single entry and keeps the 1
        // s already used, so 3 s - 1 s leaves 2 s.
        queue.show("a", type = NoticeType.Error, duration = 3.seconds)
        assertEquals(listOf(NoticeType.Error), queue.items.map { it.snackbar.type })
        assertEquals(ItemState.Visible, queue.item("a").state)
        // 2s are left, not 3s.
        advanceTimeBy(2001)
        assertEquals(ItemState.Dismissing, queue.item("a").state)
    }

    @Test
    fun itemTurnsDismissingWhenItsDurationHasPassed() = runTest {
        val queue = SnackbarQueue(this)
        queue.show("a", duration = 500.milliseconds)
        advanceTimeBy(499)
        assertEquals(ItemState.Visible, queue.item("a").state)
        // 499 + 2 = 501 ms, just past the 500 ms duration.
        advanceTimeBy(2)
        assertEquals(ItemState.Dismissing, queue.item("a").state)
    }

    @Test
    fun dismissStopsTheTimerOfAVisibleItemOnly() = runTest {
        val queue = SnackbarQueue(this)
        queue.show("a", duration = 1.seconds)
        queue.show("b", duration = 1.seconds)
        queue.dismiss("a")
        assertEquals(ItemState.Dismissing, queue.item("a").state)
        advanceTimeBy(2000)
        // A timer that ran out would have written its whole duration back.
        assertEquals(0.seconds, queue.item("a").elapsed)
        assertEquals(1.seconds, queue.item("b").elapsed)

        queue.remove("a")
        // Dismissing an item that is already Dismissed leaves it unchanged.
        queue.dismiss("a")
        assertEquals(ItemState.Dismissed, queue.item("a").state)
    }

    @Test
    fun removeKeepsDismissedItemsUntilAllAreDismissed() = runTest {
        val queue = SnackbarQueue(this)
        queue.show("a")
        queue.show("b")
        // Removing an unknown key changes nothing.
        queue.remove("missing")
        queue.remove("a")
        // The removed item stays listed as Dismissed while another is still present.
        assertEquals(listOf(ItemState.Dismissed, ItemState.Visible), queue.items.map { it.state })

        queue.remove("b")
        assertTrue(queue.items.isEmpty())
    }

    @Test
    fun pausedTimerResumesFromItsElapsedTime() = runTest {
        val queue = SnackbarQueue(this)
        queue.show("a", duration = 1.seconds)
        advanceTimeBy(1001)
        queue.show("a", duration = 3.seconds)
        // The 500 ms run here is not saved: after pausing, elapsed stays at 1 s.
        advanceTimeBy(500)
        queue.cancelTimer("a")
        advanceTimeBy(5000)
        assertEquals(ItemState.Visible, queue.item("a").state)
        assertEquals(1.seconds, queue.item("a").elapsed)

        // Resumes with 2s left; a second restart while it runs changes nothing.
        queue.restartTimer("a")
        advanceTimeBy(1000)
        queue.restartTimer("a")
        // 1000 + 999 = 1999 ms since the first restart, still under the 2 s left.
        advanceTimeBy(999)
        assertEquals(ItemState.Visible, queue.item("a").state)
        advanceTimeBy(2)
        assertEquals(ItemState.Dismissing, queue.item("a").state)

        // Paused before it starts, with more time elapsed than its new duration: nothing to resume.
        queue.show("a", duration = 500.milliseconds)
        queue.cancelTimer("a")
        queue.restartTimer("a")
        advanceTimeBy(5000)
        assertEquals(ItemState.Visible, queue.item("a").state)
    }

    @Test
    fun countVisibleCountsItemsNotYetDismissedInTheInclusiveRange() = runTest {
        val queue = SnackbarQueue(this)
        val counts = mutableListOf<Int>()
        // Collecting before any show makes the first value 0.
        backgroundScope.launch { queue.countVisible(0, 2).collect { counts += it } }
        runCurrent()

        queue.show("a")
        queue.show("b")
        queue.show("c")
        applyWrites()
        queue.dismiss("a")
        queue.remove("c")
        applyWrites()
        // The three shows arrive as one value, 3. After that, a counts while Dismissing and c, now
        // Dismissed, does not, which gives 2.
        assertEquals(listOf(0, 3, 2), counts)

        // The dismissed item alone.
        assertEquals(0, queue.countVisible(2, 2).first())
        // An end index past the last item gives 0, not a clamped count.
        assertEquals(0, queue.countVisible(0, 3).first())
        // A negative start also gives 0.
        assertEquals(0, queue.countVisible(-1, 1).first())
    }

    @Test
    fun observeItemsEmitsOnlyReadyItems() = runTest {
        val queue = SnackbarQueue(this)
        val ready = mutableListOf<SnackbarItem>()
        backgroundScope.launch { queue.observeItems().collect { ready += it } }
        runCurrent()

        queue.show("a", duration = 1.seconds)
        queue.show("b", duration = 2.seconds)
        applyWrites()
        assertTrue(ready.isEmpty())

        // Only a's 1 s countdown has ended; b still needs 2 s.
        advanceTimeBy(1001)
        applyWrites()
        assertEquals(listOf("a"), ready.map { it.snackbar.key })
        assertTrue(ready.all { it.isReady() })
    }
}
