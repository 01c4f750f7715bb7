package snr.keikopos.server

import androidx.room.Room
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import java.io.File
import kotlinx.coroutines.Dispatchers
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.KeikoDatabase_Impl

/**
 * The tenants this server serves: one database per tenant e-mail in [folder]
 * (`keiko-<email>.db`), opened on first use. A tenant is known once its licence token is seeded in
 * this machine's settings (`seedRegistryServerLokal`); that token is what the clients send.
 */
class RegistryService(private val folder: File) {
    private val terbuka = mutableMapOf<String, KeikoDatabase>()

    fun token(email: String): String? = AppSettingService().getItemTenant(email.trim().lowercase(), "jwt_token")

    /** The tenant's database, or null for a tenant this server does not know. */
    @Synchronized
    fun getTenantDb(email: String): KeikoDatabase? {
        val e = email.trim().lowercase()
        if (e.isEmpty() || token(e).isNullOrBlank()) return null
        return terbuka.getOrPut(e) {
            folder.mkdirs()
            Room.databaseBuilder(name = File(folder, "keiko-$e.db").path) { KeikoDatabase_Impl() }
                .setDriver(BundledSQLiteDriver())
                .setQueryCoroutineContext(Dispatchers.IO)
                .build()
        }
    }

    /** Closes every tenant database, releasing its file. */
    @Synchronized
    fun tutupSemua() {
        terbuka.values.forEach { it.close() }
        terbuka.clear()
    }

    companion object {
        /** This server is the host of record: every row it stores counts as in the host (1). */
        fun isSyncedMasukHost(email: String): Int = 1
    }
}
