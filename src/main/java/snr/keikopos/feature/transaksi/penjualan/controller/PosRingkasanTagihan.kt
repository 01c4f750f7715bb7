package snr.keikopos.feature.transaksi.penjualan.controller

/**
 * Output dari perhitungan ringkasan tagihan POS.
 *
 * Parameter:
 * - jumlahItem:
 *   Jumlah baris item di keranjang.
 * - totalQty:
 *   Total qty semua item di keranjang.
 * - subTotalBruto:
 *   Subtotal item sebelum diskon item.
 * - totalDiskonItem:
 *   Total diskon per item.
 * - diskonAkhir:
 *   Diskon akhir.
 * - dpp:
 *   Dasar Pengenaan Pajak.
 * - ppn:
 *   PPN.
 * - chargeKartuRp:
 *   Charge kartu dalam Rupiah.
 * - grandTotal:
 *   Total akhir yang harus dibayar customer.
 * - totalDibayar:
 *   Total pembayaran yang sudah diinput kasir.
 * - kembalian:
 *   Kembalian jika totalDibayar lebih besar dari grandTotal.
 * - kurangBayar:
 *   Kekurangan jika totalDibayar lebih kecil dari grandTotal.
 */
data class PosRingkasanTagihan(
    val jumlahItem: Int,
    val totalQty: Double,
    val subTotalBruto: Double,
    val totalDiskonItem: Double,
    val diskonAkhir: Double,
    val dpp: Double,
    val ppn: Double,
    val chargeKartuRp: Double,
    val grandTotal: Double,
    val totalDibayar: Double,
    val kembalian: Double,
    val kurangBayar: Double
)
