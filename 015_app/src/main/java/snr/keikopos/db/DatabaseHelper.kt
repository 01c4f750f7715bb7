package snr.keikopos.db

import androidx.room.Room
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import java.io.File
import kotlinx.coroutines.Dispatchers
import snr.keikopos.data.AppSettingService
import snr.keikopos.folderData
import snr.keikopos.shared.laporan.SumberDataProduksi
import snr.keikopos.shared.laporan.SumberDataStok


/**
 * The database file of this program, in the data folder: the active tenant's own, or keiko.db
 * before any tenant is chosen.
 */
fun getDatabasePath(): String = AppSettingService().tenantAktif?.let(::pathDatabaseTenant) ?: File(folderData(), "keiko.db").path

fun readFileBytes(path: String): ByteArray = File(path).readBytes()

fun pathDatabaseTenant(email: String): String = File(folderData(), "keiko-${email.trim().lowercase()}.db").path

object DatabaseHelper {
    private var terbuka: Pair<String, KeikoDatabase>? = null

    @get:JvmName("database")
    val database: KeikoDatabase get() = getDatabase()

    val sumberDataStok get() = SumberDataStok()
    val sumberDataProduksi get() = SumberDataProduksi()

    /**
     * One database per file; a new data folder (as in tests) opens its own.
     */
    @Synchronized
    fun getDatabase(): KeikoDatabase {
        val path = getDatabasePath()
        terbuka?.let { (p, db) -> if (p == path) return db }
        val db = Room.databaseBuilder(name = path) { KeikoDatabase_Impl() }
            .setDriver(BundledSQLiteDriver())
            .setQueryCoroutineContext(Dispatchers.IO)
            .build()
        terbuka = path to db
        return db
    }
}
