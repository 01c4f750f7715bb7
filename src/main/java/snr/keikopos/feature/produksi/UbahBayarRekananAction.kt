/*
 * Edits one rekanan payment on an SPK: it soft-deletes the old payment row, posts a cancelling
 * journal for it, inserts a new payment row with its own journal, and then rewrites the order's
 * jasaDibayar from the summed payments. All database steps run in one write transaction. The toast
 * level and snackbar are set after that transaction returns, or in the catch block if any step
 * throws. feeRekanan and klaimRekanan come from the order entity passed to the constructor, not
 * from a fresh database read.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import java.util.UUID
import kotlin.time.Clock
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionPaymentEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.server.dalamTransaksiTulis
import snr.keikopos.util.DateTimeUtils

/**
 * Action edit pembayaran rekanan: reverse jurnal lama, recalc paid, jurnal baru.
 */
internal class UbahBayarRekananAction(
    private val bayarSpk: ProductionOrderEntity,
    private val sessionManager: SessionManager,
    private val snackbarHostState: SnackbarHostState,
    private val toastLevel: MutableState<ToastLevel>
) {

    suspend operator fun invoke(old: ProductionPaymentEntity, baru: BayarRekananResult) {
        try {
            val db = DatabaseHelper.database
            // The old row's updatedAt, every journal date, the new row and the order update all
            // use this one timestamp.
            val nowMs = Clock.System.now().toEpochMilliseconds()

            // The edit stands whole or not at all: a failed step leaves the old payment and its
            // journal as they were.
            db.dalamTransaksiTulis {
                // 1. Tandai pembayaran lama terhapus + reverse jurnal lama
                db.productionPaymentDao().upsert(
                    old.copy(updatedAt = nowMs, isDeleted = 1, isSynced = 0)
                )
                // The new payment and all journals take the SPK number from bayarSpk, not from
                // old.noSpk.
                val spkNo = bayarSpk.noSpk
                ProductionJournalHelper.createRekananPaymentCancelJournal(
                    db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(),
                    noSpk = spkNo, tanggal = nowMs,
                    jumlah = old.jumlah,
                    kodeAkunBayar = old.kodeAkunBayar,
                    jenis = old.jenis,
                    userId = sessionManager.userId ?: "",
                    pph23 = old.pph23
                )

                // 2. Insert payment baru + jurnal baru
                val paymentId = UUID.randomUUID().toString()
                // A blank date falls back to the first ten characters of the current date-time
                // string.
                val tgl = baru.tgl.ifBlank { DateTimeUtils.getCurrentDateTimeString().take(10) }

                // The new row gets a fresh UUID, so it never overwrites the old row. Blank noRef
                // and keterangan are stored as null.
                db.productionPaymentDao().upsert(ProductionPaymentEntity(
                    id = paymentId, noSpk = spkNo, tgl = tgl,
                    jumlah = baru.jumlah, pph23 = baru.pph23, pphRate = baru.pphRate,
                    jenis = baru.jenis, kodeAkunBayar = baru.kodeAkun,
                    metodeBayar = baru.metodeBayar,
                    noRef = baru.noRef.takeIf { it.isNotBlank() },
                    keterangan = baru.keterangan.takeIf { it.isNotBlank() },
                    userId = sessionManager.userId, updatedAt = nowMs, isSynced = 0
                ))

                // Only jenis "DP" takes the down-payment journal, which gets no pph23 and no
                // remaining amount. Every other jenis value goes to the regular payment journal.
                if (baru.jenis == "DP") {
                    ProductionJournalHelper.createRekananDpJournal(
                        db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(),
                        noSpk = spkNo, tanggal = nowMs, jumlah = baru.jumlah,
                        kodeAkunBayar = baru.kodeAkun,
                        noRef = baru.noRef.takeIf { it.isNotBlank() },
                        userId = sessionManager.userId ?: ""
                    )
                } else {
                    // This sum is read inside the transaction, after the old row is marked deleted
                    // and the new row is upserted.
                    val sudahDibayar = db.productionPaymentDao().sumByNoSpk(spkNo)
                    // For example, feeRekanan 10,000,000, a sum of 6,000,000 and klaimRekanan
                    // 500,000 leave 3,500,000. A sum plus klaim above the fee is clamped to 0.
                    ProductionJournalHelper.createRekananPaymentJournal(
                        db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(),
                        noSpk = spkNo, tanggal = nowMs, jumlah = baru.jumlah,
                        kodeAkunBayar = baru.kodeAkun,
                        noRef = baru.noRef.takeIf { it.isNotBlank() },
                        sisaSetelahBayar = (bayarSpk.feeRekanan - sudahDibayar - bayarSpk.klaimRekanan)
                            .coerceAtLeast(0.0),
                        userId = sessionManager.userId ?: "",
                        pph23 = baru.pph23
                    )
                }

                // 3. Recalc jasaDibayar SPK
                val totalDibayarBaru = db.productionPaymentDao().sumByNoSpk(spkNo)
                // jasaDibayar is replaced with the summed total, not adjusted by the difference
                // between the old and new amounts.
                db.productionOrderDao().updateJasaDibayar(spkNo, totalDibayarBaru, nowMs)
            }

            toastLevel.value = ToastLevel.Success
            // showSnackbar suspends, so invoke returns only after the message is dismissed.
            snackbarHostState.showSnackbar(
                "Pembayaran diperbaiki: ${formatCurrency(old.jumlah)} → ${formatCurrency(baru.jumlah)}"
            )
        } catch (e: Exception) {
            // Any exception, from the transaction or from formatting, lands here. A null message
            // prints as "null".
            println("[SPK] ubah bayar rekanan: ${e.message}")
            e.printStackTrace()
            toastLevel.value = ToastLevel.Danger
            snackbarHostState.showSnackbar("Error: ${e.message}")
        }
    }
}
