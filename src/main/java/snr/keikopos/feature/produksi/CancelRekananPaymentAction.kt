/*
 * Cancels one Rekanan payment on a production order. It soft-deletes the payment, recomputes the
 * order's paid service total and posts a reversing journal, all in one write transaction, then
 * reports the result through a snackbar. The class is itself a suspend function of the payment, so
 * callers invoke it directly, while the order, session and snackbar state are fixed when it is
 * constructed.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlin.time.Clock
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionPaymentEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.server.dalamTransaksiTulis

internal class CancelRekananPaymentAction(
    private val bayarSpk: ProductionOrderEntity,
    private val sessionManager: SessionManager,
    private val snackbarHostState: SnackbarHostState,
    private val toastLevel: MutableState<ToastLevel>
) : suspend (ProductionPaymentEntity) -> Unit {
    override suspend fun invoke(old: ProductionPaymentEntity) {
        // Any failure shows a Danger snackbar; the writes stand together or not at all.
        try {
            val database = DatabaseHelper.database
            val now = Clock.System.now().toEpochMilliseconds()
            // The row is kept but marked deleted and unsynced, with a fresh timestamp; the copy
            // leaves the original object untouched.
            val cancelled = old.copy(updatedAt = now, isDeleted = 1, isSynced = 0)

            database.dalamTransaksiTulis {
                database.productionPaymentDao().upsert(cancelled)

                // Recompute the paid service amount from the SPK's payments.
                val spkNo = bayarSpk.noSpk
                // The sum is read after the upsert within the same transaction, so it sees the
                // cancelled row's new state; the order number comes from the constructor's order,
                // not the payment.
                val newSum = database.productionPaymentDao().sumByNoSpk(spkNo)
                database.productionOrderDao().updateJasaDibayar(spkNo, newSum, now)

                // Post the reversing journal for the cancelled payment.
                ProductionJournalHelper.createRekananPaymentCancelJournal(
                    jurnalHeadDao = database.jurnalHeadDao(),
                    jurnalDetailDao = database.jurnalDetailDao(),
                    connectedAccountDao = database.connectedAccountDao(),
                    noSpk = spkNo,
                    tanggal = now,
                    jumlah = old.jumlah,
                    kodeAkunBayar = old.kodeAkunBayar,
                    jenis = old.jenis,
                    userId = sessionManager.userId.orEmpty(),
                    pph23 = old.pph23
                )
            }

            // Set the level first: showSnackbar suspends until the snackbar is dismissed, so
            // setting it afterwards would come too late to style it.
            toastLevel.value = ToastLevel.Success
            snackbarHostState.showSnackbar("Pembayaran ${formatCurrency(old.jumlah)} dibatalkan — sisa utang jasa dihitung ulang")
        } catch (e: Exception) {
            // A null exception message prints and shows as "null".
            println("[SPK] batal bayar rekanan: ${e.message}")
            e.printStackTrace()
            toastLevel.value = ToastLevel.Danger
            snackbarHostState.showSnackbar("Error: ${e.message}")
        }
    }
}
