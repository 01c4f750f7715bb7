package snr.keikopos.feature.master.controller

import snr.keikopos.models.toEntity
import snr.keikopos.shared.pecah.ResepPecahStock
import snr.keikopos.shared.repository.StockPerLokasi

suspend fun BarangController.loadBarangList() {
    val rawBarang = if (tampilTerhapus) {
        barangRepo.getVBarangListTermasukTerhapus()
    } else {
        barangRepo.getVBarangListSemua()
    }
    listBarang = ResepPecahStock.urutkanProduk(rawBarang)

    val allStock = try { sumberStok.stockSemua() } catch (e: Exception) { emptyList() }
    stockMap = allStock
        .filter { it.isDeleted == 0 }
        .groupBy { it.kode ?: "" }
        .mapValues { (_, list) ->
            list.map { StockPerLokasi(it.lokasi ?: "", it.stok) }
        }

    // Each source has its own try, so a failure empties only that map while the rest still load.
    try {
        val allVarian = sumberStok.varianSemua()
        varianStockMap = allVarian.filter { it.isDeleted == 0 && it.stok > 0.0 }
            .groupBy { it.kodeBarang }
            .mapValues { (_, list) ->
                list.map { v ->
                    val nama = buildString {
                        // Label is "nilai1/nilai2"; a null nilai1 gives "/M", a null nilai2 gives
                        // just nilai1.
                        append(v.nilai1 ?: "")
                        if (v.nilai2 != null) append("/${v.nilai2}")
                    }
                    nama to v.stok
                }
            }
    } catch (e: Exception) { varianStockMap = emptyMap() }

    try {
        val batches = sumberStok.batchSemua()
        batchStockMap = batches.filter { it.isDeleted == 0 && it.stok > 0.0 }
            .groupBy { it.kodeBarang }
            .mapValues { (_, list) ->
                list.map { Triple(it.noBatch, it.lokasi, it.stok) }
            }
    } catch (e: Exception) { batchStockMap = emptyMap() }

    try {
        val units = sumberStok.unitSemua()
            .filter { it.isDeleted == 0 && it.status == "TERSEDIA" }
        unitStockMap = units.groupBy { it.kodeBarang }
            .mapValues { (_, list) -> list.size to list.sumOf { it.stok } }
    } catch (e: Exception) { unitStockMap = emptyMap() }

    // Multi-customer pricing
    try {
        val prices = barangRepo.getBarangHargaCustomerAfter(0).filter { it.isDeleted == 0 }
        val cTypes = barangRepo.getCustomerTypeAfter(0)
            .filter { it.isDeleted == 0 }
            .sortedWith(compareBy({ it.sortOrder }, { it.nama }))
        val typeMap = cTypes.associate { it.id to it.nama }
        hargaCustomerMap = prices.groupBy { it.kodeBarang }
            .mapValues { (_, list) ->
                list.map { (typeMap[it.customerTypeId] ?: it.customerTypeId) to it.harga }
            }
    } catch (e: Exception) { hargaCustomerMap = emptyMap() }
    try {
        val multi = barangRepo.getMultiPriceAfter(0)
            .filter { it.isDeleted == 0 }
        multiPriceMap = multi.groupBy { it.kode ?: "" }
    } catch (e: Exception) { multiPriceMap = emptyMap() }

    // APOTEK
    if (currentTipeUsaha == "APOTEK") {
        try {
            val farmasiList = barangRepo.getBarangFarmasiAfter(0)
                .filter { it.isDeleted == 0 }
            farmasiMap = farmasiList.map { it.toEntity() }.associateBy { it.kodeBarang }
        } catch (e: Exception) { farmasiMap = emptyMap() }
    }

    // Runs last so filtering sees every map rebuilt above.
    refreshFilteredList()
}
