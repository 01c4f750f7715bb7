package snr.keikopos.feature.shared.controller

import snr.keikopos.db.entities.StockEntity
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.StockPerLokasi

/**
 * Bangun cache (stock, varian, batch, unit, harga, tipe produk) berdasarkan
 * data mentah per-barang yang sudah dimuat. Helper murni atas state controller
 * (tidak menyentuh keranjang / callback).
 */
internal suspend fun CariBarangController.siapkan(
    allStock: List<StockEntity>,
    allV: List<v_BarangModel>
): List<v_BarangModel> {
    // Group stock per barang, filter is_deleted from DB
    stockMap = allStock.filter { it.isDeleted == 0 }
        .groupBy { it.kode ?: "" }
        .mapValues { (_, stocks) -> stocks.map { StockPerLokasi(it.lokasi ?: "", it.stok) } }

    // Load varian stock (fetch sekali saja)
    try {
        val allVarian = sumberStok.varianSemua().filter { it.isDeleted == 0 && it.stok > 0.0 }
        varianStockMap = allVarian.groupBy { it.kodeBarang }
            .mapValues { (_, variants) -> variants.map { v ->
                val label = (v.nilai1 ?: "") + (if (v.nilai2 != null) "/${v.nilai2}" else "")
                // The label joins both values with a slash. For example, "Merah" and "XL" give
                // "Merah/XL", and a null nilai1 with "XL" gives "/XL".
                label to v.stok
            } }
    } catch (e: Exception) {
        // Each source loads in its own try, so one failure empties only its own map while the
        // others are still built.
        varianStockMap = emptyMap()
    }

    // Load batch stock (fetch sekali saja)
    try {
        val allBatch = sumberStok.batchSemua().filter { it.isDeleted == 0 && it.stok > 0.0 }
        batchStockMap = allBatch.groupBy { it.kodeBarang }
            .mapValues { (_, batches) -> batches.map { b -> Triple(b.noBatch, b.lokasi, b.stok) } }
    } catch (e: Exception) {
        batchStockMap = emptyMap()
    }

    // Load unit stock count (fetch sekali saja)
    try {
        val allUnits = sumberStok.unitSemua()
            .filter { it.isDeleted == 0 && it.status == "TERSEDIA" }
        // Pair is (unit count, summed stok). For example, three available units of stok 1.0 give
        // (3, 3.0).
        unitStockMap = allUnits.groupBy { it.kodeBarang }
            .mapValues { (_, units) -> Pair(units.size, units.sumOf { it.stok }) }
    } catch (e: Exception) {
        unitStockMap = emptyMap()
    }

    // Load harga per customer type
    try {
        val allPrices = barangRepo.getBarangHargaCustomerAfter(0).filter { it.isDeleted == 0 }
        val customerTypes = barangRepo.getCustomerTypeAfter(0)
            .filter { it.isDeleted == 0 }
            .sortedWith(compareBy({ it.sortOrder }, { it.nama }))
        val ctIdToNama = customerTypes.associate { it.id to it.nama }
        // A price whose customer type id has no matching non-deleted type is labelled with the raw
        // id instead of a name.
        hargaCustomerMap = allPrices.groupBy { it.kodeBarang }
            .mapValues { (_, prices) ->
                prices.map { p -> (ctIdToNama[p.customerTypeId] ?: p.customerTypeId) to p.harga }
            }
    } catch (e: Exception) {
        hargaCustomerMap = emptyMap()
    }

    // Dedup VIEW rows: satu baris per kode
    val grouped = allV.groupBy { it.kode }.map { (_, rows) -> rows.first() }

    // Ambil tipe_produk unik untuk chip – INCREMENTAL.
    // Gabungkan hanya tipe yang BELUM pernah ada (bukan ganti total), supaya
    // chip hanya bertambah dan tidak berkurang. Mutasi state langsung.
    val tipeBaru = grouped
        .mapNotNull { it.tipeProduk }
        .distinct()
        .filter { it.isNotBlank() && it !in allTipeProduk }
    // This only appends, so a type once seen stays after its rows disappear.
    if (tipeBaru.isNotEmpty()) allTipeProduk = allTipeProduk + tipeBaru
    return grouped
}
