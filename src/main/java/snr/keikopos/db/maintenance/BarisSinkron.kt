package snr.keikopos.db.maintenance

import androidx.room.RoomDatabase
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
 * sync server: each keyed by id (or [KUNCI_SINKRON]), with its rowVersion and isSynced (or the flag
 * of [TANDA_SINKRON]). Customers and suppliers go through their own routes.
 */
val TABEL_SINKRON = listOf(
    "Users", "Barang", "BarangVarian", "Stock", "BatchStock", "BarangFarmasi", "BarangHargaCustomer",
    "JualHead", "JualDetail", "BeliHead", "BeliDetail", "ReturHead", "ReturDetail",
    "Rekanan", "Karyawan", "KasBonKaryawan", "BillOfMaterials", "Expedisi", "HutangExpedisi", "ProductionOrder",
    "ProductionPlan", "ProductionMaterialUse", "ProductionResult", "ProductionOverheadCost", "ProductionPayment",
    "JurnalHead", "JurnalDetail", "Kas", "BiayaOperasional", "Hutang", "Piutang", "UangMukaSupplier", "BilyetGiro",
    "JualOrderHead", "Akun", "Jenis", "Lokasi", "Biaya", "EDC", "HakAkses", "CustomerType", "BoundedDevice",
)

/** The key column of the synced tables not keyed by `id`. */
val KUNCI_SINKRON = mapOf("Akun" to "kodeAkun", "KasBonKaryawan" to "noTrx", "ReturHead" to "noTrx")

/** The flag of the synced tables not marked by `isSynced`: its column, its value while a row waits, and once sent. */
val TANDA_SINKRON = mapOf(
    "CustomerType" to Triple("dirty", 1, 0), "BoundedDevice" to Triple("pendingSync", 1, 0), "JurnalHead" to Triple("syncStatus", 0, 1),
)

fun kunciSinkron(tabel: String) = KUNCI_SINKRON[tabel] ?: "id"

/** How many rows of [tabel] wait to be sent, by its flag of [TANDA_SINKRON] or isSynced. */
suspend fun hitungMenunggu(db: RoomDatabase, tabel: String): Int = db.useReaderConnection { c ->
    val (kolom, nilai) = TANDA_SINKRON[tabel]?.let { it.first to it.second } ?: ("isSynced" to 0)
    c.usePrepared("SELECT COUNT(*) FROM $tabel WHERE $kolom = ?") { s -> s.bindLong(1, nilai.toLong()); s.step(); s.getLong(0).toInt() }
}

/** The condition of the rows of [tabel] waiting to be sent. */
fun kondisiMenunggu(tabel: String) = TANDA_SINKRON[tabel]?.let { "${it.first} = ${it.second}" } ?: "isSynced = 0"

/** The flag column of [tabel] and its value for a row the server holds. */
fun tandaTerkirim(tabel: String): Pair<String, Int> = TANDA_SINKRON[tabel]?.let { it.first to it.third } ?: ("isSynced" to 1)

/** The key of a row of [tabel] read by [bacaBarisSinkron]. */
fun kunciBaris(tabel: String, baris: JsonObject): String = baris.getValue(kunciSinkron(tabel)).jsonPrimitive.content

/** The rows of [tabel] (one of [TABEL_SINKRON]) that [kondisi] picks, [arg] (a number or a text) bound to its `?`. */
suspend fun bacaBarisSinkron(db: KeikoDatabase, tabel: String, kondisi: String, arg: Any? = null): List<JsonObject> =
    db.useReaderConnection { c ->
        c.usePrepared("SELECT * FROM $tabel WHERE $kondisi") { s ->
            when (arg) { is Long -> s.bindLong(1, arg); is String -> s.bindText(1, arg) }
            buildList { while (s.step()) add(JsonObject((0 until s.getColumnCount()).associate { s.getColumnName(it) to nilai(s, it) })) }
        }
    }

private fun nilai(s: SQLiteStatement, i: Int): JsonElement = when (s.getColumnType(i)) {
    SQLITE_DATA_NULL -> JsonNull
    SQLITE_DATA_INTEGER -> JsonPrimitive(s.getLong(i))
    SQLITE_DATA_FLOAT -> JsonPrimitive(s.getDouble(i))
    else -> JsonPrimitive(s.getText(i))
}

/** Writes [baris] into [tabel], each over the row of its key, in the columns the table has. */
suspend fun tulisBarisSinkron(db: KeikoDatabase, tabel: String, baris: List<JsonObject>) {
    if (baris.isEmpty()) return
    db.useWriterConnection { w -> w.immediateTransaction {
        val c = this
        val kolomTabel = c.usePrepared("PRAGMA table_info($tabel)") { s -> buildSet { while (s.step()) add(s.getText(1)) } }
        for (b in baris) {
            val kolom = b.keys.filter { it in kolomTabel }
            val sql = "INSERT INTO $tabel (${kolom.joinToString()}) VALUES (${kolom.joinToString { "?" }})" +
                " ON CONFLICT(${kunciSinkron(tabel)}) DO UPDATE SET ${kolom.joinToString { "$it = excluded.$it" }}"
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
        val (kolom, nilai) = tandaTerkirim(tabel)
        usePrepared("UPDATE $tabel SET $kolom = $nilai WHERE ${kunciSinkron(tabel)} = ? AND rowVersion = ?") { s ->
            s.bindText(1, id)
            s.bindLong(2, rowVersion)
            s.step()
        }
    } }

/** Marks a row of [tabel] changed here (a delete through the DAO's own query): it waits to be sent at a new row version. */
suspend fun tandaiBarisMenunggu(db: KeikoDatabase, tabel: String, id: String, rowVersion: Long) =
    db.useWriterConnection { w -> w.immediateTransaction {
        usePrepared("UPDATE $tabel SET isSynced = 0, rowVersion = ? WHERE id = ?") { s ->
            s.bindLong(1, rowVersion)
            s.bindText(2, id)
            s.step()
        }
    } }
