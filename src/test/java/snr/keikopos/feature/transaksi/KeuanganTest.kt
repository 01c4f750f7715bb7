/*
 * Tests the operating-cost, cash-out, cash-in and supplier down-payment screens, and that the main
 * menu opens them. Each test seeds rows through the DAOs, sets one screen as content, acts by
 * label and reads the saved row back. isiRiwayat and ujiRiwayat share the paging and filtering
 * checks across screens: each screen passes a lambda that writes one history row and a lambda that
 * builds its count text. hapusLaluPulihkan runs the delete, show-deleted and restore steps that
 * several tests share after a save.
 */
package snr.keikopos.feature.transaksi

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.KasEntity
import snr.keikopos.db.entities.UangMukaSupplierEntity
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.master.isian
import snr.keikopos.feature.master.ketik
import snr.keikopos.feature.master.klik
import snr.keikopos.feature.master.masukMasterUji
import snr.keikopos.feature.master.tekanEnter
import snr.keikopos.feature.masukPengguna
import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalFullScreenBinding
import snr.keikopos.feature.transaksi.kas_keluar.KasKeluarFullScreenBinding
import snr.keikopos.feature.transaksi.kas_keluar.KasMasukFullScreenBinding
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks
import snr.sollero.feature.transaksi.uang_muka_supplier.UangMukaSupplierFullScreenBinding

/** Operating costs, cash out and in, and supplier down payments, from their screens through their view models to the database. */
@OptIn(ExperimentalTestApi::class)
class KeuanganTest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
        AppSettingService().tenantAktif = "uji-${System.nanoTime()}@toko.id"
        masukMasterUji()
    }

    private val db get() = DatabaseHelper.getDatabase()

    /** Deletes the row shown, shows it among the deleted and restores it. */
    private fun hapusLaluPulihkan() {
        // Waits for the delete message before showing deleted rows, so the Pulihkan click finds a
        // row that is already flagged.
        rule.klik("Hapus")
        rule.tungguTeks("dihapus", substring = true)
        rule.tampilkanYangDihapus()
        rule.klik("Pulihkan")
        rule.tungguTeks("dipulihkan", substring = true)
    }

    @Test
    fun theTransactionScreensOpenFromTheTransaksiSection() {
        runBlocking {
            // The ADMIN role gets the rights for all six transaction screens, so each menu entry
            // is offered; the login then runs as Admin.
            db.hakAksesDao().upsert(listOf(HakAksesEntity("H-ADMIN", "ADMIN", "ByOperasional,KasKeluar,KasMasuk,Hutang,Piutang,UangMukaSupplier")))
            masukPengguna(SessionManager.getInstance(), "Admin", "1234", false)
        }
        rule.setContent { App(MainScreen()) }
        // Each pair is a menu label and a text that only that screen shows.
        listOf(
            "Biaya Operasional" to "Pengeluaran operasional", "Kas Keluar" to "Pencatatan kas keluar", "Kas Masuk" to "Pencatatan kas masuk",
            "Pembayaran Hutang" to "Bayar hutang ke supplier", "Penerimaan Piutang" to "Terima pembayaran dari customer", "Uang Muka Supplier" to "DP ke supplier",
        ).forEach { (menu, penanda) ->
            rule.klik("Transaksi")
            rule.klik(menu)
            rule.tungguTeks(penanda)
            // Takes the first Kembali node, in case more than one is present.
            rule.onAllNodesWithContentDescription("Kembali").onFirst().performClick()
            // Waits up to 30 seconds for the screen's marker to go, so the next loop's Transaksi
            // click lands on the main screen.
            rule.waitUntil(30_000) { rule.onAllNodesWithText(penanda).fetchSemanticsNodes().isEmpty() }
        }
    }

    @Test
    fun operatingCostsArePagedAndFiltered() {
        // The lambda gets the row index, its date, its note and whether it is deleted; this model
        // takes the deleted flag as a Boolean.
        isiRiwayat { i, tgl, ket, hapus -> db.biayaOperasionalDao().upsert(BiayaOperasionalModel("B$i", "BO$i", tgl, "B01", "Umum", 1000.0, ket, isDeleted = hapus)) }
        rule.setContent { App(BiayaOperasionalFullScreenBinding()) }
        // The count text on this screen reads "dari N ·".
        rule.ujiRiwayat { "dari $it ·" }
    }

    @Test
    fun anOperatingCostIsSavedUnderItsExpenseThenDeletedAndRestored() {
        // under the Biaya Operasional header a new database starts with
        runBlocking { db.coADao().upsertAkun(AkunEntity("5211011001", 521101, "Listrik")) }
        rule.setContent { App(BiayaOperasionalFullScreenBinding()) }
        // Saving before any expense is picked must be refused with the Pilih jenis biaya message.
        rule.klik("Simpan")
        rule.tungguTeks("Pilih jenis biaya")
        rule.klik("Pilih Jenis Biaya")
        rule.klik("Listrik")
        rule.ketik("Jumlah", "50000")
        rule.ketik("Keterangan", "Token")
        rule.klik("Simpan")
        rule.tungguTeks("Biaya tersimpan")
        val b = runBlocking { db.biayaOperasionalDao().selectRiwayat() }.single()
        // The expense code and name come from the picked account, and the row is stored under the
        // user id admin.
        assertEquals(listOf("5211011001", "Listrik", "Token", "admin"), listOf(b.kodeBiaya, b.namaBiaya, b.keterangan, b.userId))
        assertEquals(50_000.0, b.jumlah, 0.0)
        hapusLaluPulihkan()
        // After the restore, the deleted flag is false again.
        assertEquals(false, runBlocking { db.biayaOperasionalDao().selectRiwayat() }.single().isDeleted)
    }

    @Test
    fun cashOutIsPagedAndFiltered() {
        // The cash table keeps the deleted flag as 0 or 1, so the Boolean is turned into one of
        // those.
        isiRiwayat { i, tgl, ket, hapus -> db.kasDao().upsert(KasEntity("K$i", "KK$i", tgl, "KELUAR", "1101", 1000.0, ket, isDeleted = if (hapus) 1 else 0)) }
        rule.setContent { App(KasKeluarFullScreenBinding()) }
        rule.ujiRiwayat { "dari $it ·" }
    }

    @Test
    fun cashOutTakesItsAccountFromThePickerAndIsSavedByEnterThenDeletedAndRestored() {
        runBlocking { db.coADao().upsertAkun(AkunEntity("6102001", 610201, "Beban Parkir")) }
        rule.setContent { App(KasKeluarFullScreenBinding()) }
        // F5 on the focused account field opens the account picker.
        rule.isian("Akun (F5)").run { requestFocus(); performKeyInput { pressKey(Key.F5) } }
        rule.klik("Beban Parkir")
        rule.ketik("Jumlah", "15000")
        rule.isian("Jumlah").tekanEnter()
        rule.ketik("Keterangan", "Parkir")
        // Enter on the note field saves the entry with no Simpan click.
        rule.isian("Keterangan").tekanEnter()
        rule.tungguTeks("Kas tersimpan")
        // selectRiwayat filters by cash type, and the row from the KELUAR screen is found under
        // KELUAR.
        val k = runBlocking { db.kasDao().selectRiwayat("KELUAR") }.single()
        assertEquals(listOf("6102001", "Parkir"), listOf(k.kodeAkun, k.keterangan))
        hapusLaluPulihkan()
        assertEquals(0, runBlocking { db.kasDao().selectRiwayat("KELUAR") }.single().isDeleted)
    }

    @Test
    fun cashInIsSavedAsCashIn() {
        runBlocking { db.coADao().upsertAkun(AkunEntity("4101001", 410101, "Pendapatan Lain")) }
        rule.setContent { App(KasMasukFullScreenBinding()) }
        rule.klik("Cari Akun")
        rule.klik("Pendapatan Lain")
        rule.ketik("Jumlah", "20000")
        rule.klik("Simpan")
        rule.tungguTeks("Kas tersimpan")
        // The cash-in screen stores its row as MASUK, and KELUAR stays empty.
        assertEquals("4101001", runBlocking { db.kasDao().selectRiwayat("MASUK") }.single().kodeAkun)
        assertEquals(0, runBlocking { db.kasDao().selectRiwayat("KELUAR") }.size)
    }

    @Test
    fun supplierDownPaymentsArePagedAndFiltered() {
        isiRiwayat { i, tgl, ket, hapus ->
            db.uangMukaSupplierDao().upsert(UangMukaSupplierEntity("U$i", "UM$i", tgl, "S01", "Sumber", 1000.0, 1000.0, keterangan = ket, isDeleted = if (hapus) 1 else 0))
        }
        rule.setContent { App(UangMukaSupplierFullScreenBinding()) }
        // The count text on this screen reads "· N baris".
        rule.ujiRiwayat { "· $it baris" }
    }

    @Test
    fun aSupplierDownPaymentIsSavedWholeThenDeletedAndRestored() {
        runBlocking { db.supplierDao().upsert(SupplierModel("S-1", "S01", "Sumber Makmur")) }
        rule.setContent { App(UangMukaSupplierFullScreenBinding()) }
        rule.klik("Supplier")
        rule.klik("S01 Sumber Makmur")
        rule.ketik("Jumlah", "100000")
        rule.klik("TRANSFER")
        rule.klik("Simpan")
        rule.tungguTeks("Uang muka tersimpan")
        val u = runBlocking { db.uangMukaSupplierDao().selectRiwayat() }.single()
        assertEquals(listOf("S01", "TRANSFER"), listOf(u.supplier, u.metodeBayar))
        // On save, the remaining amount equals the full amount paid.
        assertEquals(listOf(100_000.0, 100_000.0), listOf(u.jumlah, u.sisa))
        rule.klik("Hapus")
        rule.tungguTeks("dihapus", substring = true)
        rule.tampilkanYangDihapus()
        // Among the deleted rows, this row carries the DELETED mark before it is restored.
        rule.tungguTeks("DELETED")
        rule.klik("Pulihkan")
        rule.tungguTeks("dipulihkan", substring = true)
        assertEquals(0, runBlocking { db.uangMukaSupplierDao().selectRiwayat() }.single().isDeleted)
    }
}
