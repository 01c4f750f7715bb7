package snr.keikopos.feature.ppob

import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.SettingTokoEntity

/**
 * The PPOB provider's (IAK) credentials and the upsell margins, kept in SettingToko (`ppob.iak`)
 * so every device of the tenant sells alike.
 */
@Serializable
data class PengaturanIak(val phone: String, val apiKey: String, val upsell: Map<String, String>) {
    suspend fun simpan() = tulis(Json.encodeToString(serializer(), this), 0)

    companion object {
        private const val KODE = "ppob.iak"

        fun dariSesi(sm: SessionManager) = PengaturanIak(
            sm.iakPhone.orEmpty(), sm.iakApiKey.orEmpty(),
            mapOf(
                "pulsa" to sm.pulsaUpsell, "postpaid" to sm.postpaidUpsell, "pln" to sm.plnUpsell,
                "etoll" to sm.etollUpsell, "data" to sm.dataUpsell, "game" to sm.gameUpsell,
                "voucher" to sm.voucherUpsell, "pgn" to sm.pgnUpsell, "emeterai" to sm.emeteraiUpsell,
                "other" to sm.otherUpsell,
            ),
        )

        /** Marks the stored row deleted, so the deletion reaches the other devices too. */
        suspend fun tombstone() = tulis(null, 1)

        private suspend fun tulis(nilai: String?, isDeleted: Int) {
            val dao = DatabaseHelper.database.settingTokoDao()
            val ada = dao.selectByKodeIncludeDeleted(KODE)
            dao.upsert((ada ?: SettingTokoEntity(UUID.randomUUID().toString(), KODE)).copy(
                nilai = nilai, isDeleted = isDeleted, rowVersion = (ada?.rowVersion ?: 0) + 1,
                updatedBy = SessionManager.getInstance().userName,
            ))
        }
    }
}
