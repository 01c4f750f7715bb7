/*
 * Immutable row data whose isDeleted flag drives the color mappers in this package. Every field
 * except id and isDeleted is nullable.
 */
package snr.keikopos.feature.transaksi.kas_keluar.ui2

data class KasTrxUiModel(
    val id: String,
    val noTrx: String?,
    val tanggal: String?,
    val kodeAkun: String?,
    val jumlah: Double?,
    val keterangan: String?,
    val userId: String?,
    val lokasi: String?,
    val isDeleted: Boolean,
)
