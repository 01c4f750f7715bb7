package snr.keikopos.db.maintenance

import snr.keikopos.db.KeikoDatabase

/** An item whose stock counter differs from what its transactions add up to. */
data class BarisDiagnosaStok(val namaBarang: String, val idKantor: String, val jumlahLedger: Double, val stockCache: Double, val selisih: Double)

/**
 * The items ([idKantor]: one item code, null: all) whose Stock counter differs from the ledger:
 * opening stock plus live purchase lines minus live sale lines, plus live sales return lines minus
 * live purchase return lines, plus the differences of live stock counts and the finished qty of live
 * production results, over all locations. Items with a live variant are left out: their counter
 * follows their variants. With [sertakanNolNol] false, items whose opening stock and counter are
 * both 0 are left out. At most [batas] rows, the largest difference first.
 */
suspend fun diagnosaStokLedger(db: KeikoDatabase, idKantor: String?, sertakanNolNol: Boolean, batas: Int): List<BarisDiagnosaStok> {
    val dao = db.diagnosaStokDao()
    val jual = dao.jualPerBarang().associate { it.kode to it.jumlah }
    val beli = dao.beliPerBarang().associate { it.kode to it.jumlah }
    val retur = dao.returPerBarang().associate { it.kode to it.jumlah }
    val opname = dao.opnamePerBarang().associate { it.kode to it.jumlah }
    val produksi = dao.produksiPerBarang().associate { it.kode to it.jumlah }
    return dao.stokPerBarang(idKantor)
        .filter { sertakanNolNol || it.awal != 0.0 || it.stok != 0.0 }
        .map {
            val ledger = it.awal + (beli[it.kode] ?: 0.0) - (jual[it.kode] ?: 0.0) + (retur[it.kode] ?: 0.0) + (opname[it.kode] ?: 0.0) + (produksi[it.kode] ?: 0.0)
            BarisDiagnosaStok(it.nama ?: it.kode, it.kode, ledger, it.stok, it.stok - ledger)
        }
        .filter { kotlin.math.abs(it.selisih) > 1e-9 }
        .sortedByDescending { kotlin.math.abs(it.selisih) }
        .take(batas)
}
