/*
 * Covers the chart of accounts: opening it from the Data section, searching, adding and deleting
 * accounts, adding headers, refusing to delete a header that still has accounts, and the default
 * chart of a new tenant. Each instance points to a new tenant named from nanoTime, logs in through
 * masukMasterUji, and seeds two categories, groups, three headers and two accounts. The view-model
 * tests call CoAViewModel directly and poll its state. The screen test reads the Biaya mirror rows
 * with raw SQL through hapus.
 */
package snr.keikopos.feature.akuntansi

import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.room.useReaderConnection
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.AkunCategoryEntity
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.akuntansi.coa.CoAGroupedItem
import snr.keikopos.feature.akuntansi.coa.CoAViewModel
import snr.keikopos.feature.master.ketik
import snr.keikopos.feature.master.klik
import snr.keikopos.feature.master.masukMasterUji
import snr.keikopos.feature.masukPengguna
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.siapkanFolderUji

/** The chart of accounts from the Data section, through its view model to the account, EDC and Biaya tables. */
class CoATest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
        // The name contains nanoTime, so each test instance sets a new tenant instead of reusing
        // seeded rows from another test.
        AppSettingService().tenantAktif = "uji-${System.nanoTime()}@toko.id"
        masukMasterUji()
        runBlocking {
            val dao = db.coADao()
            dao.upsertCategories(listOf(AkunCategoryEntity(1, "Aktiva"), AkunCategoryEntity(5, "HPP & Biaya")))
            dao.upsertGroups(listOf(AkunGroupEntity(11, "Aktiva Lancar", 1), AkunGroupEntity(51, "Biaya Usaha", 5)))
            dao.upsertHeaders(listOf(AkunHeaderEntity(1101, "Kas", 11), AkunHeaderEntity(111102, "Akun EDC", 11), AkunHeaderEntity(5101, "Biaya Operasional", 51)))
            // stored with the balance-sheet flags, though its category is an expense one
            dao.upsertAkun(listOf(AkunEntity("1101001", 1101, "Kas Toko"), AkunEntity("5101001", 5101, "Biaya Listrik")))
        }
    }

    /**
     * A getter with no backing field, so the init block above can use it even though it is
     * declared later.
     */
    private val db get() = DatabaseHelper.getDatabase()

    private fun hapus(tabel: String, id: String): Long = runBlocking {
        // Returns the row's isDeleted flag, or −1 when no row has that id.
        db.useReaderConnection { c -> c.usePrepared("SELECT isDeleted FROM $tabel WHERE id = ?") { it.bindText(1, id); if (it.step()) it.getLong(0) else -1L } }
    }

    /**
     * The view model writes its state from its own worker; the write is handed to the screen here,
     * as the program's UI thread does on its next frame.
     */
    private fun ada(teks: String) = Snapshot.sendApplyNotifications().let { rule.onAllNodesWithText(teks, substring = true).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Polls ada for up to 30 seconds.
     */
    private fun tunggu(teks: String) = rule.waitUntil(30_000) { ada(teks) }
    /**
     * Waits for the text, then clicks the first node that contains it.
     */
    private fun pilih(teks: String) { tunggu(teks); rule.onAllNodesWithText(teks, substring = true).onFirst().performClick() }

    @Test
    fun theChartOfAccountsOpensFromTheDataSectionAndKeepsItsMirrors() {
        runBlocking {
            // Grants the CoA right to ADMIN and logs in before composing, so the Data section
            // lists CoA.
            db.hakAksesDao().upsert(listOf(HakAksesEntity("H-ADMIN", "ADMIN", "CoA")))
            masukPengguna(SessionManager.getInstance(), "Admin", "1234", false)
        }
        rule.setContent { App(MainScreen()) }
        rule.klik("Data")
        rule.klik("CoA")
        // The expense account seeded with balance-sheet flags is shown as "(Laba Rugi)", and the
        // check below finds labaRugi = 1 stored in the row.
        tunggu("Biaya Listrik  (Laba Rugi)")
        assertEquals(1, runBlocking { db.coADao().selectAkunById("5101001")!!.labaRugi })

        // The search "listrik" removes Kas Toko from the list, and clearing the search restores
        // the full list.
        rule.ketik("Cari nama / kode akun", "listrik")
        rule.waitUntil(30_000) { !ada("Kas Toko") }
        rule.ketik("Cari nama / kode akun", "")

        // One account goes under the EDC header 111102 and one under 5101, so each reaches a
        // different mirror table.
        listOf(Triple("1102001", "BCA EDC", "111102"), Triple("5101002", "Biaya Sewa", "5101")).forEach { (kode, nama, header) ->
            rule.klik("Tambah Akun")
            rule.ketik("Kode Akun", kode)
            rule.ketik("Nama Akun", nama)
            rule.ketik("Header (id)", header)
            rule.klik("Simpan")
            tunggu("$nama  (")
        }
        // The account under the EDC header appears in the EDC list, with its name as the bank.
        assertEquals("BCA EDC", runBlocking { db.biayaDao().selectAllEdc().single { it.id == "1102001" }.bank })
        // The new expense account has a live row in Biaya, with isDeleted = 0.
        assertEquals(0L, hapus("Biaya", "5101002"))

        pilih("Biaya Sewa  (")
        rule.klik("Hapus")
        tunggu("Akun berhasil dihapus")
        rule.waitUntil(30_000) { !ada("Biaya Sewa") }
        // Deleting it on screen flags its Biaya row, and the flag becomes 1.
        assertEquals(1L, hapus("Biaya", "5101002"))

        pilih("+ Header")
        rule.ketik("Id Header", "1102")
        rule.ketik("Nama Header", "Bank")
        rule.ketik("Grup (id)", "11")
        rule.klik("Simpan")
        tunggu("Header berhasil disimpan")
        // The new header 1102 is stored under group 11.
        assertTrue(runBlocking { db.coADao().selectHeaders().first().any { it.id == 1102 && it.groupId == 11 } })
    }

    @Test
    fun aHeaderHoldingLiveAccountsIsNotDeleted() {
        val vm = CoAViewModel(RepositorySwitcher())
        // Header 1199 has no accounts, unlike 1101, which holds Kas Toko.
        runBlocking { db.coADao().upsertHeaders(listOf(AkunHeaderEntity(1199, "Kosong", 11))) }
        vm.loadData()
        rule.waitUntil(30_000) { vm.state.allAkun.isNotEmpty() && !vm.state.isLoading }
        // This is refused with a message that counts the one live account.
        vm.onDeleteHeader(1101)
        rule.waitUntil(30_000) { vm.state.toastMessage != null }
        assertEquals("Tidak bisa menghapus: masih ada 1 akun di header ini", vm.state.toastMessage)
        vm.onDeleteHeader(1199)
        rule.waitUntil(30_000) { vm.state.toastMessage == "Header berhasil dihapus" }
        // Of the headers checked, only 1199 is gone after the delete.
        assertEquals(listOf(1101, 5101, 111102), runBlocking { db.coADao().selectHeaders().first().map { it.id }.filter { it in listOf(1101, 1199, 5101, 111102) } })
        vm.dispose()
    }

    @Test
    fun aNewTenantStartsWithTheChartAndAnAddedAccountShowsInItsTree() {
        // Switching to another new tenant leaves the seeded rows behind, so only that tenant's
        // starting chart applies.
        AppSettingService().tenantAktif = "uji-${System.nanoTime()}@toko.id"
        val vm = CoAViewModel(RepositorySwitcher())
        vm.onSaveAkun(AkunEntity("5211011001", 521101, "Biaya Listrik"))
        // Four rows: the category, group and header above the new account, then the account
        // itself.
        rule.waitUntil(30_000) { vm.state.groupedList.size == 4 }
        // labaRugi comes out as 1 for an account under category 5.
        assertEquals(
            listOf("5 HPP & Biaya", "5211 Biaya Usaha", "521101 Biaya Operasional", "5211011001 Biaya Listrik 1"),
            vm.state.groupedList.map {
                when (it) {
                    is CoAGroupedItem.CategoryHeader -> "${it.category.id} ${it.category.nama}"
                    is CoAGroupedItem.GroupHeader -> "${it.group.id} ${it.group.nama}"
                    is CoAGroupedItem.HeaderItem -> "${it.header.id} ${it.header.nama}"
                    is CoAGroupedItem.AkunItem -> "${it.akun.kodeAkun} ${it.akun.nama} ${it.akun.labaRugi}"
                }
            },
        )
        // the accounts the ConnectedAccount defaults post to, each under its header
        val kepala = runBlocking { db.coADao().selectHeaders().first() }.map { it.id.toString() }
        // The first six digits of each account code must be an existing header id. For example,
        // 1111021001 needs header 111102.
        assertTrue(listOf("1111021001", "1111031005", "1111031006", "1111031007", "1111041004", "1111091004", "2211021003", "2221021004", "5511011001", "5511011008", "5511011009").all { it.take(6) in kepala })
        vm.dispose()
    }
}
