package snr.keikopos.data

import java.util.UUID
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.SettingTokoEntity
import snr.keikopos.util.DateTimeUtils

/**
 * The store's prefixes of new customer and supplier codes (Pengaturan > Umum), kept in SettingToko
 * so every device of the tenant numbers alike: a new code is prefix + yyMM + a 4-digit sequence
 * that starts again each month (AB25100001).
 */
object PrefixNomorSetting {
    private suspend fun muat(kode: String): String = try {
        DatabaseHelper.database.settingTokoDao().selectByKode(kode)?.nilai?.trim().orEmpty()
    } catch (e: Exception) {
        println("[PrefixNomorSetting] baca $kode gagal: ${e.message}")
        ""
    }

    private fun berikutnya(prefix: String, kodes: List<String>): String {
        val awal = prefix + DateTimeUtils.getCurrentDateString().let { it.substring(2, 4) + it.substring(5, 7) }
        val terakhir = kodes.filter { it.startsWith(awal, ignoreCase = true) }
            .mapNotNull { it.substring(awal.length).toIntOrNull() }.maxOrNull() ?: 0
        return awal + (terakhir + 1).toString().padStart(4, '0')
    }

    /** The customer prefix; "" when unset or unreadable. */
    suspend fun muatCustomerAman(): String = muat("prefix.customer")

    suspend fun nomorCustomerBerikutnya(prefix: String): String =
        berikutnya(prefix, DatabaseHelper.database.customerDao().selectAllList().map { it.kode })

    /** The supplier prefix; "" when unset or unreadable. */
    suspend fun muatSupplierAman(): String = muat("prefix.supplier")

    suspend fun nomorSupplierBerikutnya(prefix: String): String =
        berikutnya(prefix, DatabaseHelper.database.supplierDao().selectAfter(0).map { it.kode })

    /** Stores the customer prefix for every device of the tenant. */
    suspend fun simpanCustomerAsync(prefix: String) = simpan("prefix.customer", prefix)

    suspend fun simpanSupplierAsync(prefix: String) = simpan("prefix.supplier", prefix)

    private suspend fun simpan(kode: String, nilai: String) {
        val dao = DatabaseHelper.database.settingTokoDao()
        val ada = dao.selectByKodeIncludeDeleted(kode)
        dao.upsert((ada ?: SettingTokoEntity(UUID.randomUUID().toString(), kode)).copy(
            nilai = nilai.trim(), isDeleted = 0, rowVersion = (ada?.rowVersion ?: 0) + 1,
            updatedBy = SessionManager.getInstance().userName,
        ))
    }
}
