package snr.keikopos.db

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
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
            .addCallback(object : RoomDatabase.Callback() {
                override fun onCreate(connection: SQLiteConnection) = isiBaganAkun(connection)
            })
            .build()
        terbuka?.second?.close()
        terbuka = path to db
        return db
    }
}

/**
 * The chart of accounts a new database starts with: its categories and groups, and the headers of the
 * accounts the program names (111102 of the EDC accounts, those the ConnectedAccount defaults post
 * to, category 5 of the costs: Biaya Operasional first, so a new cost does not take an HPP code).
 * An account's code is its header and four digits.
 */
private val BAGAN_AKUN = listOf(
    "AkunCategory (id, nama)" to listOf(listOf(1, "Aktiva"), listOf(2, "Kewajiban"), listOf(3, "Modal"), listOf(4, "Pendapatan"), listOf(5, "HPP & Biaya")),
    "AkunGroup (id, nama, categoryId)" to listOf(
        listOf(1111, "Aktiva Lancar", 1), listOf(2211, "Hutang Lancar", 2), listOf(2221, "Hutang Pajak", 2),
        listOf(3311, "Modal", 3), listOf(4411, "Pendapatan Usaha", 4), listOf(5211, "Biaya Usaha", 5), listOf(5511, "HPP", 5),
    ),
    "AkunHeader (id, nama, groupId)" to listOf(
        listOf(111101, "Kas", 1111), listOf(111102, "Akun EDC", 1111), listOf(111103, "Persediaan", 1111),
        listOf(111104, "Piutang", 1111), listOf(111109, "Uang Muka", 1111), listOf(221102, "Hutang Usaha", 2211),
        listOf(222102, "Hutang PPh", 2221), listOf(521101, "Biaya Operasional", 5211), listOf(551101, "Harga Pokok Penjualan", 5511),
    ),
)

private fun isiBaganAkun(connection: SQLiteConnection) = BAGAN_AKUN.forEach { (tabel, baris) ->
    connection.prepare("INSERT INTO $tabel VALUES (${baris[0].joinToString { "?" }})").use { st ->
        baris.forEach { b ->
            st.reset()
            b.forEachIndexed { i, v -> if (v is Int) st.bindLong(i + 1, v.toLong()) else st.bindText(i + 1, v.toString()) }
            st.step()
        }
    }
}
