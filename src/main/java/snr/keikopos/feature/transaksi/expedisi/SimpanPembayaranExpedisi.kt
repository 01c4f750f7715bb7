package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState
import java.util.UUID
import snr.keikopos.db.dao.HutangExpedisiDao
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.db.entities.HutangExpedisiEntity
import snr.keikopos.feature.akuntansi.jurnal.BarisBayarExpedisi
import snr.keikopos.feature.akuntansi.jurnal.ringkasBayarExpedisi
import snr.keikopos.util.DateTimeUtils

/**
 * Simpan pembayaran hutang expedisi, lalu muat ulang data dan tutup dialog bayar.
 */
internal suspend fun simpanPembayaranExpedisi(
    pphVal: Double,
    j: Double,
    pphRateVal: Double,
    hutangDao: HutangExpedisiDao,
    expedisiId: String,
    loadData: suspend () -> Unit,
    metode: MutableState<String>,
    noRef: MutableState<String>,
    cashNonNota: MutableState<Boolean>,
    keteranganBayar: MutableState<String>,
    notaOpsi: MutableState<List<Pair<String, String>>>,
    notaTerpilih: MutableState<String>,
    showBayarDialog: MutableState<ExpedisiEntity?>
) {
    // A fresh random id on every call, so saving twice records two separate payments.
    val idPembayaran = UUID.randomUUID().toString()
    val nowMs = System.currentTimeMillis()
    // Withheld tax is clamped into 0..j by the payment summary. Example: pph 25000
    // on j 1000000 with no rate stores a rate of 2.5.
    val pphPay = ringkasBayarExpedisi(listOf(BarisBayarExpedisi(j, pphVal, metode.value))).pph
    // Tanpa tarif yang diberikan, tarif diturunkan dari pph / jumlah dalam persen (2 desimal).
    val tarifSimpan = if (pphRateVal > 0.0) pphRateVal
        else if (pphPay > 0.001 && j > 0.0) Math.rint(pphPay / j * 10000.0) / 100.0 else 0.0
    // expenseId stays null when no nota option's label matches the selected one.
    hutangDao.upsert(
        HutangExpedisiEntity(
            id = idPembayaran,
            expedisiId = expedisiId,
            tanggalBayar = DateTimeUtils.getCurrentDateTimeString(),
            jumlah = j,
            pphDipotong = pphPay,
            ratePphPersen = tarifSimpan,
            metodeBayar = metode.value,
            noReferensi = noRef.value.ifBlank { null },
            keterangan = (if (cashNonNota.value) "Cash non-nota. " else "") +
                keteranganBayar.value.ifBlank { "" },
            expenseId = if (cashNonNota.value) HutangExpedisiEntity.NOTRX_CASH
                else notaOpsi.value.firstOrNull { it.second == notaTerpilih.value }?.first,
            null,
            createdAt = nowMs,
            0,
            0,
            null,
            null
        )
    )
    // Reload before closing, so the dialog closes only after the write and the refresh succeed.
    loadData()
    showBayarDialog.value = null
}
