package snr.keikopos.db.dao

import androidx.room.RoomRawQuery
import snr.keikopos.db.KeikoDatabase

/** A row kept as a tombstone (isDeleted) when deleted, versioned by rowVersion. */
interface BarisTombstone {
    val isDeleted: Int
    val rowVersion: Long
}

/**
 * Prepares [lokal] for an upsert into [namaTabel], whose [kolomUnik] must be unique among live
 * rows. Returns null when another live row holds the key; when a tombstone holds it, the row is
 * taken over through [idTerpakaiBaru] (if [buatUlangEntitas]); otherwise [lokal] as it is.
 */
@Suppress("UNCHECKED_CAST")
suspend fun <T : BarisTombstone> KeikoDatabase.siapkanUpsertBerkunci(
    namaTabel: String,
    kolomUnik: List<Pair<String, String>>,
    lokal: T,
    idLokal: (T) -> String,
    idTerpakaiBaru: (T, T) -> T,
    buatUlangEntitas: Boolean,
): T? {
    val query = RoomRawQuery("SELECT * FROM $namaTabel WHERE " + kolomUnik.joinToString(" AND ") { "${it.first} = ?" }) { st ->
        kolomUnik.forEachIndexed { i, (_, nilai) -> st.bindText(i + 1, nilai) }
    }
    val baris = when (namaTabel) {
        "BarangVarian" -> barangVarianDao().cari(query)
        "Expedisi" -> expedisiDao().cari(query)
        else -> batchStockDao().cari(query)
    } as List<T>
    val lain = baris.filter { idLokal(it) != idLokal(lokal) }
    if (lain.any { it.isDeleted == 0 }) return null
    val tombstone = lain.firstOrNull() ?: return lokal
    return if (buatUlangEntitas) idTerpakaiBaru(lokal, tombstone) else null
}

/** The version of a row that takes over [baris]: past both its own and the tombstone's. */
fun <T : BarisTombstone> versiSetelahTombstone(rowVersion: Long, baris: T): Long = maxOf(rowVersion, baris.rowVersion + 1)

/** The store stock of an item follows the stock of its variants. */
suspend fun syncStockFromVariants(kodeBarang: String, stockDao: StockDao) {
    stockDao.pastikanBarisToko(kodeBarang)
    stockDao.stokTokoDariVarian(kodeBarang, System.currentTimeMillis())
}
