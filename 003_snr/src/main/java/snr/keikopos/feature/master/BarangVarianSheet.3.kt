package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.syncStockFromVariants
import snr.keikopos.db.dao.versiSetelahTombstone
import snr.keikopos.db.entities.BarangVarianEntity

@Composable
fun BarangVarianSheet(
    kodeBarang: String,
) {
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    var varianList by remember { mutableStateOf<List<BarangVarianEntity>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var showForm by remember { mutableStateOf(false) }
    var editId by remember { mutableStateOf<String?>(null) }
    var formAtribut1 by remember { mutableStateOf("") }
    var formNilai1 by remember { mutableStateOf("") }
    var formAtribut2 by remember { mutableStateOf("") }
    var formNilai2 by remember { mutableStateOf("") }
    var formBarcode by remember { mutableStateOf("") }
    var formHarga by remember { mutableStateOf("") }
    var formStok by remember { mutableStateOf("") }

    fun loadData() {
        scope.launch {
            isLoading = true
            try {
                varianList = DatabaseHelper.database.barangVarianDao()
                    .selectByKodeBarang(kodeBarang).first()
            } catch (e: Exception) {
                snackbarHostState.showSnackbar("Gagal memuat varian: ${e.message}")
            }
            // Loading also ends after a failure, so the sheet is never stuck loading.
            isLoading = false
        }
    }

    fun resetForm() {
        editId = null
        formAtribut1 = ""; formNilai1 = ""
        formAtribut2 = ""; formNilai2 = ""
        formBarcode = ""; formHarga = ""; formStok = ""
    }

    fun save() {
        scope.launch {
            // Only value 1 is required. The other fields become null when blank.
            if (formNilai1.isBlank()) {
                snackbarHostState.showSnackbar("Nilai atribut 1 harus diisi")
                return@launch
            }

            // ✅ Cek bentrok barcode di MultiPrice sebelum simpan varian
            try {
                // Only new variants are checked against MultiPrice barcodes; edits skip this
                // check.
                if (formBarcode.isNotBlank() && editId == null) {
                    val mpCek = DatabaseHelper.database.barangMultiPriceDao()
                        .selectByBarcode(formBarcode).firstOrNull()
                    if (mpCek != null) {
                        snackbarHostState.showSnackbar(
                            "Barcode '$formBarcode' sudah terdaftar sebagai MultiPrice untuk ${mpCek.kode}"
                        )
                        return@launch
                    }
                }
            } catch (_: Exception) { /* cek gagal — lanjut simpan */ }

            try {
                val now = System.currentTimeMillis()
                // A new variant's id is built from kodeBarang and both values, e.g.
                // "B01_Merah_XL", so saving the same pair again overwrites that row through
                // upsert.
                val entity = BarangVarianEntity(
                    id = editId ?: "${kodeBarang}_${formNilai1}_${formNilai2}",
                    kodeBarang = kodeBarang,
                    barcode = formBarcode.ifBlank { null },
                    dimensi1 = formAtribut1.ifBlank { null },
                    nilai1 = formNilai1.ifBlank { null },
                    dimensi2 = formAtribut2.ifBlank { null },
                    nilai2 = formNilai2.ifBlank { null },
                    null,
                    null,
                    stoktoko = formStok.toDoubleOrNull() ?: 0.0,
                    0.0,
                    hargaJual = formHarga.toDoubleOrNull(),
                    rowVersion = now,
                )
                val varianDao = DatabaseHelper.database.barangVarianDao()
                val siapkanBarcode: String? = entity.barcode?.trim()
                // Without a barcode there is no unique key to check, so the entity is saved as
                // built.
                val varianJadi: BarangVarianEntity = if (siapkanBarcode.isNullOrBlank()) {
                    entity
                } else {
                    // A null result means the barcode belongs to another variant, and nothing is
                    // saved. When the barcode is taken by a reusable row, the local entity takes
                    // that row's id and comes back as undeleted and unsynced.
                    siapkanUpsertBerkunci(
                        db = DatabaseHelper.database,
                        namaTabel = "BarangVarian",
                        kolomUnik = listOf("barcode" to siapkanBarcode),
                        lokal = entity,
                        idLokal = { it.id },
                        idTerpakaiBaru = { l, b ->
                            l.copy(
                                id = b.id,
                                rowVersion = versiSetelahTombstone(l.rowVersion, b),
                                isDeleted = 0,
                                isSynced = 0,
                            )
                        },
                        buatUlangEntitas = true,
                    ) ?: run {
                        snackbarHostState.showSnackbar("Barcode '$siapkanBarcode' sudah dipakai varian lain")
                        return@launch
                    }
                }
                // The variant is written before the stock sync so the sync can read it.
                varianDao.upsert(varianJadi)

                // Sinkron stok barang dari semua varian; kegagalan sinkron tidak membatalkan simpan
                try {
                    val stockDao = DatabaseHelper.database.stockDao()
                    syncStockFromVariants(kodeBarang, stockDao)
                } catch (_: Exception) { }

                // Reloading runs in its own coroutine, so the form may reset before the list
                // refreshes.
                loadData()
                resetForm()
                showForm = false
                snackbarHostState.showSnackbar("Varian disimpan")
            } catch (e: Exception) {
                snackbarHostState.showSnackbar("Gagal: ${e.message}")
            }
        }
    }

}
