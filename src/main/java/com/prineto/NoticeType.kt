/*
 * Lists the notice kinds that select a snackbar's color set.
 */
package com.prineto

enum class NoticeType {
    Normal,
    Success,
    Info,
    Warning,
    Error
}
