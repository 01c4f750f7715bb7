/*
 * Runs the given suspending save action once; any exception it throws reaches the caller.
 */
package snr.sollero.feature.master

internal suspend fun saveHakAksesTask(saveHakAkses: suspend () -> Unit) {
    saveHakAkses()
}
