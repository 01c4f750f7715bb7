/*
 * Loads partner rows from the local database, maps them to view models and passes them, with the
 * form state, to RekananWorkspaceView for search, list and editing. Each change of the search text
 * triggers a reload. Save and delete both go through the DAO's upsert and then reload. Deleting
 * rewrites the row with isDeleted = 1 and isSynced = 0 rather than removing it.
 */
package snr.keikopos.feature.produksi.ui2

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import java.util.UUID
import kotlinx.coroutines.launch
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.RekananEntity
import snr.keikopos.feature.produksi.LocalProductionLabels
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.models.RekananModel
import snr.keikopos.shared.repository.versiSimpanOperator
import snr.keikopos.ui2.theme.LocalErpColors
import snr.keikopos.ui2.theme.LocalIsGlass
import snr.keikopos.ui2.theme.LocalWinUiGlassPalette
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette

/**
 * Null optional columns become empty strings. The last argument is the first eight characters of
 * the id, uppercased, so "3f2a9c1d-…" gives "3F2A9C1D".
 */
private fun RekananEntity.keModel() = RekananModel(id, nama, jenisProses.orEmpty(), kontak.orEmpty(), telepon.orEmpty(), npwp.orEmpty(),
    alamat.orEmpty(), keterangan.orEmpty(), id.take(8).uppercase())

/** The partner workspace over the partner table: search by name, save, delete. */
@Composable
fun RekananScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val dao = remember { DatabaseHelper.getDatabase().rekananDao() }
    val labels = ProductionLabels.get(LocalSessionManager.current.currentPerusahaan?.tipeUsaha)
    var semua by remember { mutableStateOf(listOf<RekananEntity>()) }
    var hasilCari by remember { mutableStateOf(listOf<RekananModel>()) }
    var cari by remember { mutableStateOf("") }
    var item by remember { mutableStateOf(RekananModel()) }
    var isEdit by remember { mutableStateOf(false) }
    var hapus by remember { mutableStateOf(false) }
    // Reloads both the full list, used for the total count, and the search result. The search is
    // capped at 500 rows from offset 0 and uses the trimmed text, so "  budi " searches "budi".
    suspend fun muat() {
        semua = dao.selectAllList()
        hasilCari = dao.selectFilteredPaged(cari.trim(), 500, 0).map { it.keModel() }
    }
    // Keyed on cari, so every change of the text restarts the load and cancels one still running.
    LaunchedEffect(cari) { muat() }
    CompositionLocalProvider(
        LocalProductionLabels provides labels, LocalErpColors provides rememberErpColors(),
        LocalWinUiGlassPalette provides rememberWinUiGlassPalette(), LocalIsGlass provides isGlassStyle(),
    ) {
        Column {
            CommonTopAppBar(labels.rekanan, "Rekanan produksi (maklon)", onBack)
            RekananWorkspaceView(
                listRekanan = semua.map { it.keModel() }, filteredRekanan = hasilCari, searchText = cari, onSearchChange = { cari = it },
                rekananItem = item, onRekananChange = { item = it }, isEdit = isEdit, onEditChange = { isEdit = it },
                showDeleteConfirm = hapus, onShowDeleteConfirmChange = { hapus = it },
                saveRekanan = {
                    if (item.nama.isNotBlank()) scope.launch {
                        // Only reached for a non-blank name. lama supplies the stored rowVersion
                        // to versiSimpanOperator and is null for a new entry.
                        val lama = semua.firstOrNull { it.id == item.id }
                        // A blank id marks a new record and gets a random UUID. An existing id
                        // makes upsert overwrite that row.
                        dao.upsert(RekananEntity(item.id.ifBlank { UUID.randomUUID().toString() }, item.nama.trim(), item.jenisProses, item.kontak,
                            item.telepon, item.npwp, item.alamat, item.keterangan, versiSimpanOperator(lama?.rowVersion)))
                        // The workspace keeps the form open while in edit mode with a name, so
                        // clearing both closes it.
                        item = RekananModel(); isEdit = false
                        muat()
                    }
                },
                deleteRekanan = {
                    scope.launch {
                        // If the item is not in semua, as with an unsaved entry, nothing is
                        // written, but the form is still reset.
                        semua.firstOrNull { it.id == item.id }?.let { dao.upsert(it.copy(isDeleted = 1, isSynced = 0, rowVersion = versiSimpanOperator(it.rowVersion))) }
                        item = RekananModel(); isEdit = false; hapus = false
                        muat()
                    }
                },
                modifier = Modifier.weight(1f), onBack = onBack,
            )
        }
    }
}
