package snr.keikopos.db.dao

import snr.keikopos.db.entities.JualDetailEntity

/**
 * Writes the lines of a sale and moves the stock as the cashier's save does: the old lines
 * ([lama], of an edit) give their quantity back at their location, the new ones take theirs.
 */
@Suppress("UNUSED_PARAMETER")
suspend fun upsertJualDetailsWithTriggers(
    baru: List<JualDetailEntity>, lama: List<JualDetailEntity>, jualDao: JualDao, stockDao: StockDao,
    barangDao: BarangDao, barangUnitDao: BarangUnitDao,
) {
    val versi = System.currentTimeMillis()
    for ((baris, arah) in lama.map { it to 1.0 } + baru.map { it to -1.0 }) {
        val kode = baris.kodeBarang ?: continue
        stockDao.pastikanBaris(kode, baris.lokasi)
        stockDao.geserStok(kode, baris.lokasi, arah * (baris.qty ?: 0.0), versi)
    }
    jualDao.upsertDetails(baru)
}
