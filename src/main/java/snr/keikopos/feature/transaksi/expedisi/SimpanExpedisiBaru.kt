/*
 * Saves a new expedisi unless its name is already registered, then reloads and reports through
 * onResult: null on success, a message otherwise.
 */
package snr.keikopos.feature.transaksi.expedisi

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.ExpedisiDao
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.versiSetelahTombstone
import snr.keikopos.db.entities.ExpedisiEntity

internal suspend fun simpanExpedisiBaru(
    db: KeikoDatabase,
    kandidat: ExpedisiEntity,
    onResult: (String?) -> Unit,
    dao: ExpedisiDao,
    loadData: suspend () -> Unit
) {
    // If an existing row is handed back, the candidate adopts its id and a post-tombstone version,
    // with isDeleted and isSynced reset.
    val siap = db.siapkanUpsertBerkunci(
        namaTabel = "Expedisi",
        kolomUnik = listOf("nama" to kandidat.nama),
        lokal = kandidat,
        idLokal = { it.id },
        idTerpakaiBaru = { e, t ->
            e.copy(
                id = t.id,
                rowVersion = versiSetelahTombstone(e.rowVersion, t),
                isDeleted = 0,
                isSynced = 0
            )
        },
        true
    )
    // A null result stops here before any write.
    if (siap == null) {
        onResult("Expedisi \"${kandidat.nama}\" sudah terdaftar.")
        return
    }
    dao.upsert(siap)
    loadData()
    onResult(null)
}
