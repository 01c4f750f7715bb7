package snr.keikopos.server.backoffice

import kotlinx.serialization.Serializable
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.StockDao
import snr.keikopos.db.entities.StockOpnameEntity
import snr.keikopos.server.RegistryService
import snr.keikopos.util.DateTimeUtils

/** A stock count from the back office; [id] names an earlier count to correct. */
@Serializable
data class BoOpnameSaveRequest(
    val email: String,
    val kodeBarang: String,
    val stokFisik: Double,
    val id: String? = null,
    val lokasi: String? = null,
    val tanggal: String? = null,
    val keterangan: String? = null,
)

/** The reply of a back-office job: whether it stood, and what to tell the user. */
@Serializable
data class BoAksiResponse(val sukses: Boolean, val pesan: String)

internal fun tenant(registryService: RegistryService, email: String): KeikoDatabase? =
    registryService.getTenantDb(email.trim().lowercase())

/** A blank location is the store (TK). */
internal fun lokasiStok(lokasi: String?): String = lokasi?.trim()?.takeIf { it.isNotEmpty() } ?: "TK"

internal fun sekarangText(): String = DateTimeUtils.getCurrentDateTimeString()

/**
 * Stores the count and moves the item's stock at its location by the change in difference: a new
 * count by its whole difference, a correction by what it adds to the earlier one.
 */
internal suspend fun opnameTransaction(entity: StockOpnameEntity, db: KeikoDatabase, stokDao: StockDao) {
    val lama = db.stockOpnameDao().selectById(entity.id)?.takeIf { it.isDeleted == 0 }
    val geser = (entity.selisih ?: 0.0) - (lama?.selisih ?: 0.0)
    stokDao.geserStok(entity.kodeBarang, entity.lokasiStok, geser, System.currentTimeMillis())
    db.stockOpnameDao().upsert(entity)
}
