package snr.keikopos.shared.laporan

import snr.keikopos.db.entities.StockEntity
import snr.keikopos.models.v_BarangModel

/** Stock rows with the book stock of their item and location, where there is one; items with variants keep theirs. */
fun timpaStokBukuBarisStok(
    stok: List<StockEntity>,
    bukuPerKode: Map<String, Double>,
    bukuPerLokasi: Map<Pair<String, String>, Double>?,
    kodeVarian: Set<String>,
): List<StockEntity> = stok.map { s ->
    if (s.kode in kodeVarian || s.kode !in bukuPerKode) s
    else bukuPerLokasi?.get(s.kode to s.lokasi)?.let { s.copy(stok = it) } ?: s
}

/** Catalogue rows with the book stock of their item, where there is one; items with variants keep theirs. */
fun timpaStokBukuKatalogBarang(items: List<v_BarangModel>, bukuPerKode: Map<String, Double>, kodeVarian: Set<String>): List<v_BarangModel> =
    items.map { b -> if (b.kode in kodeVarian) b else bukuPerKode[b.kode]?.let { b.copy(stok = it) } ?: b }
