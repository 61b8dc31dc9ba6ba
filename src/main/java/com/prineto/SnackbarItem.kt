/*
 * Models a queued snackbar's lifecycle as Visible, then Dismissing, then Dismissed, together with
 * the countdown time already used. The helper methods test that state, and only a Visible item can
 * be dismissed.
 */
package com.prineto

import kotlin.time.Duration

enum class ItemState {
    Visible,
    Dismissing,
    Dismissed
}

/**
 * A snackbar in the queue with its state and the time its countdown has used up so far.
 */
data class SnackbarItem(
    val snackbar: Snackbar,
    val state: ItemState = ItemState.Visible,
    val elapsed: Duration = Duration.ZERO
) {
    fun canDismiss(): Boolean = state == ItemState.Visible

    fun isDismissed(): Boolean = state == ItemState.Dismissed

    // The countdown ran out or the item was dismissed: the caller may remove it.
    fun isReady(): Boolean = state == ItemState.Dismissing
}
