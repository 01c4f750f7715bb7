package snr.keikopos.feature.transaksi.expedisi

/** A purchase's expedition cost the shop owes the courier. */
data class DebetExpedisi(val tanggal: String, val noTrx: String, val namaSupplier: String, val nominal: Double, val kunci: String)

/** A payment to the courier; noTrx is the purchase it pays, or "CASH". */
data class KreditExpedisi(val tanggal: String, val noTrx: String?, val metodeBayar: String, val noRef: String?, val nominal: Double, val kunci: String)

enum class JenisRiwayatExpedisi { PEMBELIAN, PEMBAYARAN }

/** One line of a courier's ledger, with the balance after it. */
data class BarisRiwayatExpedisi(
    val jenis: JenisRiwayatExpedisi,
    val tanggal: String,
    val noTrx: String,
    val lawan: String,
    val keterangan: String,
    val debet: Double,
    val kredit: Double,
    val saldo: Double,
    val kunci: String,
)

data class RingkasanRiwayatExpedisi(val jumlahBaris: Int, val totalDebet: Double, val totalKredit: Double, val saldoAkhir: Double)
