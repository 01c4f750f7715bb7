package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.shared.laporan.SumberDataProduksi

/** Resolve nama rekanan untuk ditampilkan di sheet bayar via [SumberDataProduksi]. */
suspend fun loadRekananNama(
  rekananNamaSheet: MutableState<String?>,
  bayarSpk: ProductionOrderEntity,
  sumberProduksi: SumberDataProduksi,
) {
  // The state is written once, after the lookup finishes, so the sheet sees either the found name
  // or null.
  rekananNamaSheet.value =
    try {
      // A null rekananId or an id missing from the map both give null.
      bayarSpk.rekananId?.let { id -> sumberProduksi.namaRekananPerId()[id] }
    } catch (e: Exception) {
      // A failing lookup also sets null instead of throwing.
      null
    }
}
