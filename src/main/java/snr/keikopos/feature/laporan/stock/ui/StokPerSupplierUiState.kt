package snr.keikopos.feature.laporan.stock.ui

import snr.keikopos.feature.laporan.stock.StokPerSupplierBaris
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatNumber

/** The columns the needs list sorts by. */
enum class StokUrut(val label: String) {
    KODE("Kode"), NAMA("Nama"), STOK("Stok"), TERJUAL("Terjual"), ORDER("Order"), NILAI_ORDER("Nilai Order")
}

/** A line of the purchase order: an item for a location; [kunci] tells the lines apart. */
data class PoItem(
    val idBarang: String,
    val kode: String,
    val namaBarang: String,
    val supplier: String,
    val lokasi: String,
    val satuan: String,
    val stok: Double,
    val terjual: Double,
    val qty: Double,
    val harga: Double,
) {
    val kunci: String get() = "$idBarang|$lokasi"
    val subtotal: Double get() = qty * harga
    /** No sales in the period. */
    val isIdle: Boolean get() = terjual <= 0.0
    /** TINGGI: the stock covers the sales, SEDANG: some stock is left, else RENDAH. */
    val tagStok: String get() = when {
        stok >= terjual -> "TINGGI"
        stok > 0.0 -> "SEDANG"
        else -> "RENDAH"
    }
    fun formatStok(): String = "${formatNumber(stok)} $satuan".trim()
}

fun Double.formatRupiahID(): String = formatCurrency(this)

/** A typed order quantity ("2,5" or "2.5"); null when it is not a number or below zero. */
fun parseOrderDraft(teks: String): Double? = teks.trim().replace(",", ".").toDoubleOrNull()?.takeIf { it >= 0.0 }

data class StokPerSupplierUiState(
    val dari: String = "",
    val sampai: String = "",
    val cariSupplier: String = "",
    val cariNama: String = "",
    val onlyOrder: Boolean = false,
    val supplierDipilih: String = "Semua supplier",
    val semua: List<StokPerSupplierBaris> = emptyList(),
    val isLoading: Boolean = false,
    val urut: StokUrut = StokUrut.KODE,
    val urutNaik: Boolean = true,
    val orderDraft: Map<String, String> = emptyMap(),
    val cariPo: String = "",
    val poItems: List<PoItem> = emptyList(),
    val pesan: String? = null,
) {
    /** The rows of the chosen supplier (all when none), matching the supplier search. */
    val rows: List<StokPerSupplierBaris>
        get() = semua.filter {
            (supplierDipilih == "Semua supplier" || it.supplier == supplierDipilih) &&
                it.supplier.contains(cariSupplier.trim(), ignoreCase = true)
        }

    /** What an order of a row comes to: its typed draft, else the suggested order. */
    fun orderOf(row: StokPerSupplierBaris): Double = orderDraft[row.kunci]?.let(::parseOrderDraft) ?: row.order

    val displayRows: List<StokPerSupplierBaris>
        get() {
            val tersaring = rows.filter {
                (cariNama.isBlank() || it.nama.contains(cariNama.trim(), true) || it.kode.contains(cariNama.trim(), true)) &&
                    (!onlyOrder || orderOf(it) > 0.0)
            }
            val urutan: Comparator<StokPerSupplierBaris> = when (urut) {
                StokUrut.KODE -> compareBy { it.kode }
                StokUrut.NAMA -> compareBy { it.nama.lowercase() }
                StokUrut.STOK -> compareBy { it.stok }
                StokUrut.TERJUAL -> compareBy { it.terjual }
                StokUrut.ORDER -> compareBy { orderOf(it) }
                StokUrut.NILAI_ORDER -> compareBy { it.nilaiOrder }
            }
            return tersaring.sortedWith(if (urutNaik) urutan else urutan.reversed())
        }

    val orderTersaring: List<StokPerSupplierBaris> get() = displayRows.filter { orderOf(it) > 0.0 }
    val totalOrderTersaring: Double get() = orderTersaring.sumOf { orderOf(it) * it.hpp }
    val poTersaring: List<PoItem>
        get() = poItems.filter { cariPo.isBlank() || it.namaBarang.contains(cariPo.trim(), true) || it.kode.contains(cariPo.trim(), true) }
    val totalTersaring: Double get() = poTersaring.sumOf { it.subtotal }
}
