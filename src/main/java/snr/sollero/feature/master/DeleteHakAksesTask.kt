/*
 * Runs the given suspending delete action once; any exception it throws reaches the caller.
 */
package snr.sollero.feature.master

internal suspend fun deleteHakAksesTask(deleteHakAkses: suspend () -> Unit) {
    deleteHakAkses()
}
