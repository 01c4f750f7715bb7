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
    suspend fun noNotaTitipTerakhir(prefix: String): String? = db.productionOrderDao().noNotaTitipTerakhir(prefix)
}
