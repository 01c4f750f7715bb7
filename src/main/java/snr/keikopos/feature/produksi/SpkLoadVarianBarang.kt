/*
 * Looks up an item's variants by its code through the shared stock data source.
 */
package snr.keikopos.feature.produksi

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangVarianEntity

suspend fun spkLoadVarianBarang(
    targetKode: String,
): List<BarangVarianEntity> = DatabaseHelper.sumberDataStok.varianBarang(targetKode)
