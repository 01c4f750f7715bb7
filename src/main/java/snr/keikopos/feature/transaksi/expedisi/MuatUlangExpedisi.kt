/*
 * Reloads expedisi data by running the caller's supplied suspending loader.
 */
package snr.keikopos.feature.transaksi.expedisi

internal suspend fun muatUlangExpedisi(loadData: suspend () -> Unit) {
    loadData()
}
