package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.maintenance.tandaiBarisMenunggu
import snr.keikopos.models.LokasiModel

class LokasiRepository {
    private val dao get() = DatabaseHelper.getDatabase().lokasiDao()

    suspend fun getLokasiList(): List<LokasiModel> = dao.selectAllList()

    /** Throws [KodeSudahDipakaiException] when another live location holds the code. */
    suspend fun saveLokasi(lokasi: LokasiModel) {
        dao.selectByKode(lokasi.kode)?.takeIf { it.id != lokasi.id }?.let { throw kodeSudahDipakai(lokasi.kode, it.id, it.nama) }
        dao.upsert(listOf(lokasi.copy(isSynced = 0, rowVersion = versiSimpanOperator(lokasi.rowVersion))))
    }

    /** Deletes a location with its stock rows; returns how many stock rows were cleared. */
    suspend fun deleteLokasi(id: String): Int {
        val kode = dao.selectAllList().firstOrNull { it.id == id }?.kode ?: id
        val jumlah = DatabaseHelper.getDatabase().stockDao().tombstoneByLokasi(kode, id, versiSimpanOperator(null))
        dao.softDelete(id)
        tandaiBarisMenunggu(DatabaseHelper.getDatabase(), "Lokasi", id, versiSimpanOperator(null))
        return jumlah
    }
}
