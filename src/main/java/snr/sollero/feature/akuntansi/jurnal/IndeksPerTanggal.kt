package snr.sollero.feature.akuntansi.jurnal

import androidx.compose.runtime.internal.StabilityInferred

/**
 * Indeks baris transaksi berdasarkan 10 karakter pertama tanggal ISO (`yyyy-MM-dd`).
 * Baris dengan tanggal kosong atau null dilewati.
 */
@StabilityInferred(parameters = 0)
class IndeksPerTanggal<T>(
    baris: List<T>,
    private val tanggal: (T) -> String?
) {
    private val peta: Map<String, List<T>> = buildMap<String, MutableList<T>> {
        for (item in baris) {
            // Trimming first keeps leading spaces from shifting the day key, and blank values
            // become empty and are skipped.
            val kunci = tanggal(item)?.trim()?.take(10)
            if (kunci.isNullOrEmpty()) continue
            getOrPut(kunci) { mutableListOf() }.add(item)
        }
    }

    /**
     * Keys are normalized as when indexing, and unknown days give an empty list.
     */
    fun pada(hari: String): List<T> = peta[hari.trim().take(10)].orEmpty()

    fun jumlahTanggal(): Int = peta.size
}
