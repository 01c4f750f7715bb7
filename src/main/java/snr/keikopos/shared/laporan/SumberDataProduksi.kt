package snr.keikopos.shared.laporan

import snr.keikopos.db.DatabaseHelper

/** The production rows of the database in use: orders, their materials and overhead, partners. */
class SumberDataProduksi {
    private val db get() = DatabaseHelper.getDatabase()

    suspend fun spkSemua() = db.productionOrderDao().selectAll()
    suspend fun bahanSpk(noSpk: String) = db.productionMaterialUseDao().selectByNoSpk(noSpk)
    suspend fun overheadSpk(noSpk: String) = db.productionOverheadCostDao().selectByNoSpk(noSpk)
    suspend fun hasilSpk(noSpk: String) = db.productionResultDao().selectByNoSpk(noSpk)
    suspend fun bayarSpk(noSpk: String) = db.productionPaymentDao().selectByNoSpk(noSpk)
    suspend fun namaRekananPerId(): Map<String, String> = db.rekananDao().selectAllList().associate { it.id to it.nama }
    /** The guarantees partners left on each SPK: its payment rows of kind JAMINAN. */
    suspend fun jaminanPerSpk(): Map<String, List<JaminanRekanan>> = db.productionPaymentDao().selectAllLive().filter { it.jenis == "JAMINAN" }
        .groupBy({ it.noSpk }, { JaminanRekanan(it.tgl, it.jumlah, it.metodeBayar, it.noRef, it.keterangan) })
    suspend fun bayarPerSpk() = db.productionPaymentDao().selectAllLive().filter { it.jenis != "JAMINAN" }.groupBy { it.noSpk }
    suspend fun noNotaTitipTerakhir(prefix: String): String? = db.productionOrderDao().noNotaTitipTerakhir(prefix)
}

/** A guarantee a partner left on an SPK. */
data class JaminanRekanan(val tanggal: String?, val jumlah: Double, val metodeBayar: String?, val noRef: String?, val keterangan: String?)
