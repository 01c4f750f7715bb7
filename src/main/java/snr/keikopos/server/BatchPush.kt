package snr.keikopos.server

import androidx.room.useReaderConnection
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import kotlinx.serialization.Serializable
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.BarisDitolak

/** The reply to a push: how many rows were stored, and each row refused with its reason. */
@Serializable
data class BatchPushResponse(val diterima: Int, val ditolak: List<BarisDitolak>)

suspend fun ApplicationCall.respondBatchPush(acceptedCount: Int, rejected: List<BarisDitolak>) =
    respond(BatchPushResponse(acceptedCount, rejected))

class HasilSiap<E>(val diterima: List<E>, val ditolak: List<BarisDitolak>)

/**
 * Checks each row's unique keys ([conflictConditionOf]: column to value) against the other live
 * rows of [table]. A row whose key another row holds takes that row's id ([reassign]); it is stored
 * when it is at least as new as the row it takes over, else refused. One refused row does not stop
 * the others.
 */
suspend fun <E> siapkanEntitiesAmanDenganLaporan(
    db: KeikoDatabase,
    table: String,
    incoming: List<E>,
    conflictConditionOf: (E) -> List<Pair<String, String>>,
    idOf: (E) -> String,
    reassign: (E, E) -> E,
    rowVersionOf: (E) -> Long,
): HasilSiap<E> {
    val diterima = mutableListOf<E>()
    val ditolak = mutableListOf<BarisDitolak>()
    for (e in incoming) {
        val bentrok = conflictConditionOf(e).firstNotNullOfOrNull { (kolom, nilai) ->
            idPemegangKunci(db, table, kolom, nilai, idOf(e))?.let { Triple(kolom, nilai, it) }
        }
        @Suppress("UNCHECKED_CAST")
        val terkunci = bentrok?.let { barisMenurutId(db, table, it.third) as E? }
        if (bentrok == null || terkunci == null) { diterima += e; continue }
        val pindah = reassign(e, terkunci)
        if (rowVersionOf(pindah) >= rowVersionOf(terkunci)) diterima += pindah
        else ditolak += BarisDitolak(idOf(e), "${bentrok.first} ${bentrok.second} sudah dipakai $table ${bentrok.third}")
    }
    return HasilSiap(diterima, ditolak)
}

private suspend fun idPemegangKunci(db: KeikoDatabase, table: String, kolom: String, nilai: String, id: String): String? =
    db.useReaderConnection { c ->
        c.usePrepared("SELECT id FROM $table WHERE $kolom = ? COLLATE NOCASE AND id <> ? AND isDeleted = 0 LIMIT 1") { s ->
            s.bindText(1, nilai)
            s.bindText(2, id)
            if (s.step()) s.getText(0) else null
        }
    }

private suspend fun barisMenurutId(db: KeikoDatabase, table: String, id: String): Any? = when (table) {
    "Customer" -> db.customerDao().selectById(id)
    "Supplier" -> db.supplierDao().selectById(id)
    else -> null
}
