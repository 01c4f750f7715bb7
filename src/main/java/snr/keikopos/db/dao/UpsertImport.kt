package snr.keikopos.db.dao

import androidx.room.useReaderConnection
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.BarangHargaCustomerEntity

/** The id, tombstone flag and version of the row that holds a logical key. */
data class BarisBerkunci(val id: String, override val isDeleted: Int, override val rowVersion: Long) : BarisTombstone

/**
 * Prepares [entity] for an upsert into [tabel] keyed by [kunciLogik]: when a row (live or
 * tombstone) with another id holds that key, the entity is moved onto it through [rebaseId];
 * otherwise [entity] as it is.
 */
suspend fun <T> KeikoDatabase.siapkanUpsertBerkunci(
    tabel: String,
    kunciLogik: List<Pair<String, String>>,
    entity: T,
    ambilIdLokal: (T) -> String,
    rebaseId: (T, BarisBerkunci) -> T,
): T? {
    val sql = "SELECT * FROM $tabel WHERE " + kunciLogik.joinToString(" AND ") { "${it.first} = ?" }
    val lain = useReaderConnection { c ->
        c.usePrepared(sql) { st ->
            kunciLogik.forEachIndexed { i, (_, nilai) -> st.bindText(i + 1, nilai) }
            val kolom = st.getColumnNames()
            val hasil = mutableListOf<BarisBerkunci>()
            while (st.step()) {
                val versi = kolom.indexOf("rowVersion")
                hasil += BarisBerkunci(st.getText(kolom.indexOf("id")), st.getLong(kolom.indexOf("isDeleted")).toInt(),
                    if (versi < 0) 0 else st.getLong(versi))
            }
            hasil
        }
    }.filter { it.id != ambilIdLokal(entity) }
    val ada = lain.firstOrNull { it.isDeleted == 0 } ?: lain.firstOrNull() ?: return entity
    return rebaseId(entity, ada)
}

/** The per-customer-type prices to write: those at or past [versiMinimum], kept on the id of the price already held for that item and type. */
class HasilHargaCustomerMasuk(val diterima: List<BarangHargaCustomerEntity>)

suspend fun siapkanHargaCustomerMasuk(
    db: KeikoDatabase,
    masuk: List<BarangHargaCustomerEntity>,
    versiMinimum: Long,
    dariServer: Boolean,
): HasilHargaCustomerMasuk {
    val dao = db.barangHargaCustomerDao()
    return HasilHargaCustomerMasuk(masuk.filter { it.rowVersion >= versiMinimum }.map { h ->
        val ada = dao.selectByKodeBarang(h.kodeBarang).find { it.customerTypeId == h.customerTypeId }
        if (ada == null || dariServer) h else h.copy(id = ada.id, rowVersion = maxOf(h.rowVersion, ada.rowVersion + 1))
    })
}
