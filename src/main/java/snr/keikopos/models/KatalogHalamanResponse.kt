package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.db.entities.StockEntity

/**
 * One page of the catalogue with what the item picker shows beside each item: stock, variants,
 * batches, units, customer prices and supplier names; total counts every matching item.
 */
@Serializable
data class KatalogHalamanResponse(
    val total: Long,
    val items: List<v_BarangModel>,
    val tipeProduk: List<String> = emptyList(),
    val stok: List<StockEntity> = emptyList(),
    val varian: List<BarangVarianEntity> = emptyList(),
    val batch: List<BatchStockEntity> = emptyList(),
    val unit: List<BarangUnitEntity> = emptyList(),
    val hargaPelanggan: List<HargaPelangganBaris> = emptyList(),
    val supplierNama: Map<String, String> = emptyMap(),
)
