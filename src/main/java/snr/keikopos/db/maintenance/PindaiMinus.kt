package snr.keikopos.db.maintenance

import snr.keikopos.db.KeikoDatabase

enum class JenisMinus(val label: String) { STOK("Stok"), HUTANG("Hutang"), PIUTANG("Piutang") }

/**
 * A stock row, supplier or customer whose balance [nilaiSekarang] is negative; the correction moves
 * its opening value from [awalLama] to [awalBaru] so the balance becomes [saldoTarget] (0).
 * [nilaiDigeser] is the amount moved in rupiah (for stock: the quantity at the item's HPP).
 */
data class BarisMinus(
    val id: String,
    val jenis: JenisMinus,
    val kode: String,
    val nama: String,
    val labelLokasi: String,
    val awalLama: Double,
    val awalBaru: Double,
    val nilaiSekarang: Double,
    val saldoTarget: Double,
    val sisaFaktur: Double,
    val nilaiDigeser: Double,
    val mungkinUangMuka: Boolean,
    val punyaOpname: Boolean = false,
)

/** At most [BATAS_PRATINJAU] rows of the scan; [terpotong] more were found. */
data class HasilPindaiMinus(val baris: List<BarisMinus>, val terpotong: Int) {
    val kosong: Boolean get() = baris.isEmpty() && terpotong == 0
}

const val BATAS_PRATINJAU = 500

/** A row checked by "Centang semua" and at the start: neither a possible down payment nor an item with a stock count. */
fun BarisMinus.barisAmanDicentangSemua(): Boolean = !mungkinUangMuka && !punyaOpname

/** From Rp 10.000.000 the sheet warns that the correction is large. */
fun perluKonfirmasiGanda(total: Double): Boolean = total >= 10_000_000.0

fun HasilPindaiMinus.teksRingkasMinus(): String =
    JenisMinus.entries.joinToString(" · ") { j -> "${baris.count { it.jenis == j }} ${j.label.lowercase()} minus" }

fun HasilPindaiMinus.teksPenjelasanMinus(): String =
    if (kosong) "Semua stok, hutang, dan piutang bernilai 0 atau lebih."
    else "Angka awal digeser sebesar minusnya, sehingga saldo akhirnya menjadi 0."

/** The stock rows, suppliers (payables) and customers (receivables) below 0. */
suspend fun pindaiNilaiMinus(db: KeikoDatabase): HasilPindaiMinus {
    val barang = db.barangDao().selectAllVBarang().associateBy { it.kode }
    val stok = db.stockDao().selectAll().filter { it.isDeleted == 0 && it.stok < 0 }.map {
        BarisMinus("STOK:${it.id}", JenisMinus.STOK, it.kode, barang[it.kode]?.nama.orEmpty(), it.lokasi,
            it.awal, it.awal - it.stok, it.stok, 0.0, 0.0, -it.stok * (barang[it.kode]?.hpp ?: 0.0), false)
    }
    val hutang = db.supplierDao().selectAllList().filter { it.isDeleted == 0 && (it.saldo ?: 0.0) < 0 }.map {
        baris("HUTANG:${it.id}", JenisMinus.HUTANG, it.kode, it.nama.orEmpty(), it.saldoAwal, it.saldo, it.kurangBayar, it.bayar)
    }
    val piutang = db.customerDao().selectAllList().filter { it.isDeleted == 0 && (it.saldo ?: 0.0) < 0 }.map {
        baris("PIUTANG:${it.id}", JenisMinus.PIUTANG, it.kode, it.nama, it.saldoAwal, it.saldo, it.kurangBayar, it.bayar)
    }
    val semua = stok + hutang + piutang
    return HasilPindaiMinus(semua.take(BATAS_PRATINJAU), maxOf(0, semua.size - BATAS_PRATINJAU))
}

private fun baris(id: String, jenis: JenisMinus, kode: String, nama: String, awal: Double?, saldo: Double?, sisa: Double?, bayar: Double?): BarisMinus {
    val a = awal ?: 0.0
    val s = saldo ?: 0.0
    return BarisMinus(id, jenis, kode, nama, "", a, a - s, s, 0.0, sisa ?: 0.0, -s, (bayar ?: 0.0) > 0 && (sisa ?: 0.0) <= 0)
}

/**
 * Moves the opening value of each row by its current minus, so its balance becomes 0, and marks it
 * for the sync. Rows no longer negative are left alone. Returns how many rows changed.
 */
suspend fun koreksiNilaiMinus(db: KeikoDatabase, terpilih: List<BarisMinus>): Int {
    val versi = System.currentTimeMillis()
    val id = terpilih.map { it.id }.toSet()
    var jumlah = 0
    db.stockDao().selectAll().filter { "STOK:${it.id}" in id && it.stok < 0 }.forEach {
        db.stockDao().upsert(it.copy(awal = it.awal - it.stok, stok = 0.0, rowVersion = versi, isSynced = 0)); jumlah++
    }
    db.supplierDao().selectAllList().filter { "HUTANG:${it.id}" in id && (it.saldo ?: 0.0) < 0 }.forEach {
        db.supplierDao().upsert(it.copy(saldoAwal = (it.saldoAwal ?: 0.0) - it.saldo!!, saldo = 0.0, rowVersion = versi, isSynced = 0)); jumlah++
    }
    db.customerDao().selectAllList().filter { "PIUTANG:${it.id}" in id && (it.saldo ?: 0.0) < 0 }.forEach {
        db.customerDao().upsert(it.copy(saldoAwal = (it.saldoAwal ?: 0.0) - it.saldo!!, saldo = 0.0, rowVersion = versi, isSynced = 0)); jumlah++
    }
    return jumlah
}
