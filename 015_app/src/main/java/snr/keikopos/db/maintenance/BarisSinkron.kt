package snr.keikopos.db.maintenance

import androidx.room.immediateTransaction
import androidx.room.useReaderConnection
import androidx.room.useWriterConnection
import androidx.sqlite.SQLITE_DATA_FLOAT
import androidx.sqlite.SQLITE_DATA_INTEGER
import androidx.sqlite.SQLITE_DATA_NULL
import androidx.sqlite.SQLiteStatement
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import snr.keikopos.db.KeikoDatabase

/**
 * The tables whose rows travel as they are stored, column by column, between the terminals and the
 * sync server: each keyed by id, with its rowVersion and isSynced. Customers and suppliers go
 * through their own routes.
 */
val TABEL_SINKRON = listOf(
    "Users", "Barang", "BarangVarian", "Stock", "BatchStock", "BarangFarmasi", "BarangHargaCustomer",
    "JualHead", "JualDetail", "BeliHead", "BeliDetail",
)

/** The rows of [tabel] (one of [TABEL_SINKRON]) that [kondisi] picks, [arg] bound to its `?`. */
suspend fun bacaBarisSinkron(db: KeikoDatabase, tabel: String, kondisi: String, arg: Long? = null): List<JsonObject> =
    db.useReaderConnection { c ->
        c.usePrepared("SELECT * FROM $tabel WHERE $kondisi") { s ->
            arg?.let { s.bindLong(1, it) }
            buildList { while (s.step()) add(JsonObject((0 until s.getColumnCount()).associate { s.getColumnName(it) to nilai(s, it) })) }
        }
    }

private fun nilai(s: SQLiteStatement, i: Int): JsonElement = when (s.getColumnType(i)) {
    SQLITE_DATA_NULL -> JsonNull
    SQLITE_DATA_INTEGER -> JsonPrimitive(s.getLong(i))
    SQLITE_DATA_FLOAT -> JsonPrimitive(s.getDouble(i))
    else -> JsonPrimitive(s.getText(i))
}

/** Writes [baris] into [tabel], each over the row of its id, in the columns the table has. */
suspend fun tulisBarisSinkron(db: KeikoDatabase, tabel: String, baris: List<JsonObject>) {
    if (baris.isEmpty()) return
    db.useWriterConnection { w -> w.immediateTransaction {
        val c = this
        val kolomTabel = c.usePrepared("PRAGMA table_info($tabel)") { s -> buildSet { while (s.step()) add(s.getText(1)) } }
        for (b in baris) {
            val kolom = b.keys.filter { it in kolomTabel }
            val sql = "INSERT INTO $tabel (${kolom.joinToString()}) VALUES (${kolom.joinToString { "?" }})" +
                " ON CONFLICT(id) DO UPDATE SET ${kolom.joinToString { "$it = excluded.$it" }}"
            c.usePrepared(sql) { s ->
                kolom.forEachIndexed { i, k ->
                    val v = b.getValue(k)
                    val p = if (v is JsonNull) null else v.jsonPrimitive
                    when {
                        p == null -> s.bindNull(i + 1)
                        p.isString -> s.bindText(i + 1, p.content)
                        p.longOrNull != null -> s.bindLong(i + 1, p.longOrNull!!)
                        else -> s.bindDouble(i + 1, p.content.toDouble())
                    }
                }
                s.step()
            }
        }
    } }
}

/** Marks a row of [tabel] sent, unless it changed again since (another row version). */
suspend fun tandaiBarisTerkirim(db: KeikoDatabase, tabel: String, id: String, rowVersion: Long) =
    db.useWriterConnection { w -> w.immediateTransaction {
        usePrepared("UPDATE $tabel SET isSynced = 1 WHERE id = ? AND rowVersion = ?") { s ->
            s.bindText(1, id)
            s.bindLong(2, rowVersion)
            s.step()
        }
    } }
