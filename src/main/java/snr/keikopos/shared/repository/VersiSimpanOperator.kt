package snr.keikopos.shared.repository

import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.maintenance.bacaBarisSinkron
import snr.keikopos.db.maintenance.kunciSinkron

/**
 * Row version of a save made by the operator on this device: one past the version the row was edited
 * from ([lama], as loaded), so the server refuses the save when it holds a newer row; the current time
 * for a new row.
 */
fun versiSimpanOperator(lama: Long?): Long = lama?.plus(1) ?: System.currentTimeMillis()

/** The version of the row [id] of [tabel] (one of the synced tables) as stored here; null for a new row. */
suspend fun versiTersimpan(tabel: String, id: String): Long? =
    bacaBarisSinkron(DatabaseHelper.getDatabase(), tabel, "${kunciSinkron(tabel)} = ?", id).firstOrNull()?.get("rowVersion")?.jsonPrimitive?.longOrNull
