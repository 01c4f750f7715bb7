/*
 * Manages down payments to suppliers on top of RiwayatViewModel, which is given the key, date,
 * deleted-flag and text-field selectors of the entity. muat fills the history and the supplier
 * list together. Each write goes through tulis: its block returns a message string when input is
 * refused, or null after the DAO call succeeds. A new entry gets a fresh UUID and a new number,
 * and its amount is written to both amount fields.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.entities.UangMukaSupplierEntity
import snr.keikopos.feature.transaksi.RiwayatViewModel
import snr.keikopos.feature.transaksi.penjualan.angka
import snr.keikopos.models.SupplierModel
import snr.keikopos.util.DateTimeUtils

/** Down payments to suppliers; a new one is left whole (sisa = jumlah) for the purchases to use. */
class UangMukaSupplierViewModel(scope: CoroutineScope) : RiwayatViewModel<UangMukaSupplierEntity>(
    scope, "UM", { it.noTrx }, { it.tanggal }, { it.isDeleted == 1 }, { arrayOf(it.noTrx, it.supplier, it.namaSupplier, it.keterangan) },
) {
    // A getter, so the DAO is looked up from db on each access.
    private val dao get() = db.uangMukaSupplierDao()
    // Filled by muat together with daftar and offered as the choices for supplier.
    val suppliers = mutableStateOf(listOf<SupplierModel>())
    // Stays null until a supplier is picked; simpan refuses to save while it is null.
    var supplier by mutableStateOf<SupplierModel?>(null)
    // Starts as TUNAI and goes back to TUNAI after each save.
    var metodeBayar by mutableStateOf("TUNAI")

    override suspend fun muat(): List<UangMukaSupplierEntity> {
        // Fills daftar and suppliers in one call, so this must finish before the returned list is
        // read.
        loadRiwayatAndSuppliers(dao, db.supplierDao(), daftar, suppliers)
        return daftar.value
    }

    // versi is handed in by tulis and stored as the row's rowVersion.
    fun simpan() = tulis("Uang muka tersimpan") { versi ->
        val s = supplier ?: return@tulis "Pilih supplier"
        // Zero or a negative amount is refused; "0" and "-5" both give the error message.
        val j = angka(jumlah).takeIf { it > 0 } ?: return@tulis "Jumlah harus lebih dari 0"
        // The amount j is passed twice, so a new entry's sisa equals its jumlah. A blank note is
        // stored as null.
        upsertAndReload(dao, UangMukaSupplierEntity(UUID.randomUUID().toString(), nomorBaru(), DateTimeUtils.getCurrentDateTimeString(), s.kode, s.nama,
            j, j, metodeBayar = metodeBayar, keterangan = keterangan.ifBlank { null }, userId = session.userId, rowVersion = versi), daftar)
        // Runs only after the upsert returns, so a write that throws leaves the form as it was.
        supplier = null; jumlah = ""; keterangan = ""; metodeBayar = "TUNAI"
        // Null tells tulis that the write succeeded.
        null
    }

    // Passes the entry id and the version given by tulis to the DAO's delete.
    fun hapus(u: UangMukaSupplierEntity) = tulis("Uang muka ${u.noTrx} dihapus") { dao.hapus(u.id, it); null }
    // Restores the entry and reloads daftar, so the grid shows it again.
    fun pulihkan(u: UangMukaSupplierEntity) = tulis("Uang muka ${u.noTrx} dipulihkan") { restoreCardAndReload(dao, u, daftar); null }
}
