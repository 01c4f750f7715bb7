/*
 * Suspending job that prints one production order: it loads the deposit-note data for the order's
 * number, swaps in the current footer and sends it to the chosen printer. Each outcome sets the
 * shared toast level and shows a snackbar. Only a successful print also closes the print dialog
 * and clears the selected item.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.hardware.DokumenTitip
import snr.keikopos.hardware.NotaTitipPrinter
import snr.keikopos.hardware.loadNotaTitipData

/**
 * Cetak SPK lewat alat kasir: muat data nota titip (dengan footer dokumen)
 * lalu kirim ke printer yang dipilih user.
 */
internal class CetakSpkJob(
    private val cetakSpk: ProductionOrderEntity,
    private val snackbarHostState: SnackbarHostState,
    private val notaPrinter: NotaTitipPrinter,
    private val dokumen: DokumenTitip,
    private val footerDokumenDelegate: MutableState<String>,
    private val toastLevelDelegate: MutableState<ToastLevel>,
    private val showCetakDialogDelegate: MutableState<Boolean>,
    private val cetakItemDelegate: MutableState<ProductionOrderEntity?>
) : suspend (CoroutineScope) -> Unit {
    @Suppress("RedundantSuspendModifier")
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The footer is read when the job runs, so edits made in the dialog before printing
            // are included.
            val data = loadNotaTitipData(cetakSpk.noSpk)
                ?.copy(footer = footerDokumenDelegate.value)
            // A null result and a result with no rows are handled the same way, and nothing is
            // sent to the printer.
            if (data == null || data.rows.isEmpty()) {
                toastLevelDelegate.value = ToastLevel.Danger
                snackbarHostState.showSnackbar("Tidak ada bahan/roll untuk dicetak")
            } else if (notaPrinter.print(data, dokumen)) {
                showCetakDialogDelegate.value = false
                cetakItemDelegate.value = null
                toastLevelDelegate.value = ToastLevel.Success
                snackbarHostState.showSnackbar("${dokumen.judul} dikirim ke printer")
            } else {
                // gagal kirim: printer belum dipilih
                toastLevelDelegate.value = ToastLevel.Danger
                snackbarHostState.showSnackbar(
                    "Printer belum dipilih — pilih printer di layar Cetak ini " +
                    "(atau isi Printer Struk di Pengaturan > Alat Kasir)"
                )
            }
        } catch (e: Exception) {
            // Any exception from loading or printing ends here, and the dialog and selected item
            // are left unchanged.
            toastLevelDelegate.value = ToastLevel.Danger
            snackbarHostState.showSnackbar("Error cetak: ${e.message}")
        }
    }
}
