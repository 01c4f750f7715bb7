/*
 * Holds a sync outcome and its message; the timestamp defaults to the creation time in epoch
 * milliseconds.
 */
package snr.sollero.services

data class SyncResult(
    val success: Boolean,
    val message: String,
    val timestamp: Long = System.currentTimeMillis()
)
