/*
 * Suspending job that refreshes the printer dropdown from the printer manager.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.hardware.printerManager

/**
 * Daftar printer yang tersedia (entri "Error:" dibuang) — buat dropdown
 * printer di dialog Cetak.
 */
@Suppress("RedundantSuspendModifier")
internal class LoadPrinterTersedia(
    private val printerTersediaDelegate: MutableState<List<String>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val list = try {
            // Entries starting with "Error:" are dropped, so none of them is offered as a printer.
            printerManager.getAvailablePrinters().filterNot { it.startsWith("Error:") }
        } catch (e: Exception) {
            println("[SPK] daftar printer: ${e.message}")
            // On an exception the dropdown is emptied rather than keeping its old entries.
            emptyList()
        }
        printerTersediaDelegate.value = list
    }
}
