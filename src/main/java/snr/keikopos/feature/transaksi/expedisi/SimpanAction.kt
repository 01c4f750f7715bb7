/*
 * Saves the Expedisi form by building an entity from the form states and asking the database
 * helper to prepare it, checked against the trimmed name. On a duplicate name it sets an error
 * message; otherwise it upserts, reloads and closes the dialog. Editing keeps the edited row's id
 * and serverId, while a new entry gets a random UUID.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState
import java.util.UUID
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.ExpedisiDao
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.versiSetelahTombstone
import snr.keikopos.db.entities.ExpedisiEntity

internal class SimpanAction(
    private val db: KeikoDatabase,
    private val dao: ExpedisiDao,
    private val loadData: suspend () -> Unit,
    private val nama: MutableState<String>,
    private final val editItem: MutableState<ExpedisiEntity?>,
    private val alamat: MutableState<String>,
    private val telepon: MutableState<String>,
    private val bank: MutableState<String>,
    private val noRekening: MutableState<String>,
    private val namaRekening: MutableState<String>,
    private val keterangan: MutableState<String>,
    private val formError: MutableState<String>,
    private val showFormDialog: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        // Trimmed once and used both as the stored name and as the uniqueness key, so " Abc " and
        // "Abc" collide.
        val namaBersih = nama.value.trim()
        // Blank optional fields become null, so an alamat of only spaces is stored as null.
        val kandidat = ExpedisiEntity(
            editItem.value?.id ?: UUID.randomUUID().toString(),
            namaBersih,
            alamat.value.takeIf { it.isNotBlank() },
            telepon.value.takeIf { it.isNotBlank() },
            null,
            bank.value.takeIf { it.isNotBlank() },
            noRekening.value.takeIf { it.isNotBlank() },
            namaRekening.value.takeIf { it.isNotBlank() },
            keterangan.value.takeIf { it.isNotBlank() },
            System.currentTimeMillis(),
            0,
            0,
            editItem.value?.serverId,
            null
        )
        // Null means the name is already taken by another row
        val siap = db.siapkanUpsertBerkunci(
            "Expedisi",
            listOf("nama" to namaBersih),
            kandidat,
            { it: ExpedisiEntity -> it.id },
            { e: ExpedisiEntity, t ->
                e.copy(
                    id = t.id,
                    rowVersion = versiSetelahTombstone(e.rowVersion, t),
                    isDeleted = 0,
                    isSynced = 0
                )
            },
            true
        )
        // Returning here leaves the form open so the user can change the name.
        if (siap == null) {
            formError.value = "Expedisi \"" + namaBersih + "\" sudah terdaftar."
            return
        }
        // Reload runs only after the write, then the dialog closes, so the list already shows the
        // saved row.
        dao.upsert(siap)
        loadData()
        showFormDialog.value = false
    }
}
