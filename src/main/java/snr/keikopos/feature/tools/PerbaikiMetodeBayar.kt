/*
 * Runs the old-receipt payment-method repair on the IO dispatcher, passing true where
 * normalkanNotaLama passes false, then writes the result into the Compose states and reports it
 * through lapor. menerapkan is set before the call and cleared in finally, so it resets whether
 * the repair succeeds or fails.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.maintenance.HasilNormalkanMetodeBayar
import snr.keikopos.db.maintenance.normalkanMetodeBayarNotaLama
import snr.keikopos.global.ToastLevel

/**
 * Jalankan perbaikan metode bayar nota lama (termasuk akun bank/EDC terkait) dan laporkan
 * hasilnya lewat [lapor]. Selama berjalan [menerapkan] bernilai true.
 */
internal suspend fun perbaikiMetodeBayar(
    lapor: (pesan: String, level: ToastLevel) -> Unit,
    menerapkan: MutableState<Boolean>,
    hasilTerakhir: MutableState<HasilNormalkanMetodeBayar?>,
    kataKunci: MutableState<String>,
    muatUlangKey: MutableState<Int>,
) {
    menerapkan.value = true
    try {
        val hasil = withContext(Dispatchers.IO) {
            normalkanMetodeBayarNotaLama(DatabaseHelper.database, true, 25)
        }
        // If both notaSalahMetode and bankDikosongkan are 0, the toast is Info with a
        // nothing-to-fix message; otherwise it is Success. For example, counts 3 and 0 report
        // three relabelled receipts with no bank clause.
        hasilTerakhir.value = hasil
        kataKunci.value = ""                 // tampilkan semua setelah diperbaiki
        // Incrementing changes the key's value, so anything keyed on it reloads.
        muatUlangKey.value++
        lapor(
            if (hasil.notaSalahMetode == 0 && hasil.bankDikosongkan == 0) "Tidak ada yang perlu diperbaiki."
            else "${hasil.notaSalahMetode} label nota diubah menjadi Tunai" +
                (if (hasil.bankDikosongkan > 0) " • ${hasil.bankDikosongkan} akun bank/EDC dikosongkan" else "") +
                " — ikut tersinkron ke device lain.",
            if (hasil.notaSalahMetode == 0 && hasil.bankDikosongkan == 0) ToastLevel.Info else ToastLevel.Success,
        )
    } catch (e: Exception) {
        println("[MetodeBayarLamaSheet] perbaikan gagal: ${e.message}")
        // The states are assigned only after the call succeeds, so on an exception they keep their
        // previous values.
        lapor("Perbaikan gagal: ${e.message}", ToastLevel.Danger)
    } finally {
        menerapkan.value = false
    }
}
