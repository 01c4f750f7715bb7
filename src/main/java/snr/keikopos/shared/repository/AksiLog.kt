package snr.keikopos.shared.repository

import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.put
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.AksiLogEntity

/**
 * The action log of this device. Rows wait in the database until the tenant server accepts them;
 * the identity fields head each body sent and are stamped from the session by AksiLogRunner.
 */
object AksiLog {
    var perangkat = ""
    var terminal = ""
    var user = ""
    var tenant = ""
    var mode = ""
    var appVersion = ""

    private val dao get() = DatabaseHelper.getDatabase().aksiLogDao()

    private var menunggu: List<AksiLogEntity> = emptyList()

    /**
     * Keeps a tenant snapshot as one pending row.
     */
    suspend fun catatPotret(peta: Map<String, Long>) =
        dao.upsert(AksiLogEntity(UUID.randomUUID().toString(), System.currentTimeMillis(), "potret", Json.encodeToString(peta)))

    /**
     * The rows not sent yet; [badanUntukKirim] carries exactly these.
     */
    suspend fun siapKirim(): List<AksiLogEntity> = dao.selectBelumTerkirim().also { menunggu = it }

    fun badanUntukKirim(): String = buildJsonObject {
        put("perangkat", perangkat)
        put("terminal", terminal)
        put("user", user)
        put("tenant", tenant)
        put("mode", mode)
        put("appVersion", appVersion)
        put("baris", Json.encodeToJsonElement(menunggu))
    }.toString()

    suspend fun tandaiTerkirim(ids: List<String>) = dao.tandaiTerkirim(ids)

    /**
     * Keeps one action on an entity as a pending row, with what it was and, for a change, what it
     * became.
     */
    fun catat(aksi: String, entity: String, detail: String? = null, detailBaru: String? = null) {
        val baris = AksiLogEntity(UUID.randomUUID().toString(), System.currentTimeMillis(), aksi,
            Json.encodeToString(listOfNotNull(entity, detail, detailBaru)))
        CoroutineScope(Dispatchers.IO).launch { dao.upsert(baris) }
    }

}
