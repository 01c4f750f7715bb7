/*
 * Runs the given suspending save action once, in the caller's coroutine.
 */
package snr.keikopos.feature.produksi

suspend fun spkRunSave(
    saveSpk: suspend () -> Unit,
) {
saveSpk()
}
