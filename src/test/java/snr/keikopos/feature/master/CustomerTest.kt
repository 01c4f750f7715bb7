/*
 * Tests the customer master and the customer types through their screens, with the results read
 * back through the customer repository and the type DAO. ada stores customers through the
 * repository before the screen opens, so the list shows them at once. The last test hosts the
 * customer picker on its own and records the customer it hands back.
 */
package snr.keikopos.feature.master

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.feature.shared.CariCustomer
import snr.keikopos.models.CustomerModel
import snr.keikopos.tungguTeks

/**
 * The customer master and its types from their screens (the desktop workspace) through their
 * controllers on the program's database, and the customer picker.
 */
class CustomerTest {
    @get:Rule
    val rule = AturanUji()

    private val server = masukMasterUji()
    private val repo = RepositoryHelper.switcher.customerRepository

    private fun buka() = rule.setContent { App(MasterFullScreenBinding("customer") { CustomerScreen(it) }) }

    /**
     * Stores each given customer through the repository's own save.
     */
    private fun ada(vararg c: CustomerModel) = runBlocking { c.forEach { repo.saveCustomer(it) } }

    @Test
    fun aNewCustomerGetsTheNextCodeIsSavedAndEditedAndTheSyncIsTriggered() {
        buka()
        rule.klik("Customer Baru")
        rule.onNodeWithContentDescription("Kode otomatis").performClick()
        // Auto-numbering still reports that no customer prefix is set, and the saved code below is
        // C0001.
        rule.tungguTeks("Prefix Customer belum diatur", substring = true)
        rule.ketik("Nama Customer", "toko maju")
        rule.klik("SIMPAN")
        rule.tungguTeks("Data berhasil disimpan")
        // The typed name "toko maju" is stored in title case.
        val baru = runBlocking { repo.getCustomerList() }.single { it.nama == "Toko Maju" }
        assertEquals("C0001", baru.kode)
        // An NPWP left empty is stored in the pattern asserted here.
        assertEquals("00.000.000.0-000.000", baru.npwp)
        rule.waitUntil(30_000) { server.sinkron.get() > 0 }

        rule.klik("Toko Maju")
        rule.tungguTeks("Ubah Customer")
        rule.ketik("Telepon", "0812")
        rule.klik("UPDATE")
        rule.tungguTeks("Data berhasil diupdate")
        assertEquals("0812", runBlocking { repo.getById(baru.id) }?.telepon)
    }

    @Test
    fun aCodeAlreadyUsedGivesItsMessageAndTheFormMergesIntoThatRow() {
        ada(CustomerModel("HOLD", "X1", "Lama"))
        buka()
        rule.klik("Customer Baru")
        rule.ketik("Kode", "X1")
        rule.ketik("Nama Customer", "Baru Sekali")
        rule.klik("SIMPAN")
        // The message names the customer already holding the code.
        rule.tungguTeks("Kode 'X1' sudah dipakai Lama", substring = true)
        rule.klik("GABUNG")
        rule.tungguTeks("Data digabung ke baris yang sudah ada")
        // GABUNG leaves a single row with the code, the existing HOLD row, carrying the name from
        // the form.
        assertEquals(listOf("HOLD"), runBlocking { repo.getCustomerList() }.filter { it.kode == "X1" }.map { it.id })
        assertEquals("Baru Sekali", runBlocking { repo.getById("HOLD") }?.nama)
    }

    @Test
    fun aCustomerWithoutANameIsNotSavedAndTheFormSaysSo() {
        buka()
        rule.klik("Customer Baru")
        rule.ketik("Kode", "X9")
        rule.klik("SIMPAN")
        // The message counts only inside a dialog, so text elsewhere on the screen cannot satisfy
        // the wait.
        rule.waitUntil(30_000) { rule.onAllNodes(hasText("Nama tidak boleh kosong") and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
        assertNull(runBlocking { repo.getCustomerList() }.find { it.kode == "X9" })
    }

    @Test
    fun deleteAsksFirstThenHidesTheCustomer() {
        ada(CustomerModel("DEL", "X2", "Hapus Saya"))
        buka()
        rule.klik("Hapus Saya")
        // The first HAPUS opens the confirmation; it does not delete.
        rule.klik("HAPUS")
        rule.tungguTeks("Hapus Customer?")
        // The last HAPUS node is the dialog's button.
        rule.onAllNodesWithText("HAPUS").onLast().performClick()
        rule.tungguTeks("Data berhasil dihapus")
        assertNull(runBlocking { repo.getCustomerList() }.find { it.id == "DEL" })
        // The customer is left out of the list but kept with isDeleted 1.
        assertEquals(1, runBlocking { repo.getById("DEL") }?.isDeleted)
    }

    @Test
    fun balanceLimitPointsAndTheirExpiryAreShownExtendedAndSet() {
        ada(CustomerModel("PT", "X3", "Pelanggan Point", saldoAwal = 100_000.0, kurangBayar = 50_000.0, bayar = 30_000.0,
            limitPiutang = 500_000.0, pointExpired = "2020-01-01"))
        buka()
        rule.klik("Pelanggan Point")
        // A point expiry in 2020 is already past.
        rule.tungguTeks("Point sudah kedaluwarsa", substring = true)
        // Saldo Akhir equals 100 000 + 50 000 − 30 000 = 120 000.
        rule.onNode(hasText("120.000") and hasText("Saldo Akhir")).assertExists()
        // Sisa Limit equals 500 000 − 120 000 = 380 000.
        rule.onNode(hasText("380.000") and hasText("Sisa Limit")).assertExists()
        rule.klik("PERPANJANG 1 TAHUN")
        rule.klik("UPDATE")
        rule.tungguTeks("Data berhasil diupdate")
        // Extending sets the expiry one year from today, not one year from the old date.
        assertEquals(LocalDate.now().plusYears(1).toString(), runBlocking { repo.getById("PT") }?.pointExpired)

        rule.klik("Pelanggan Point")
        rule.klik("EDIT POINT")
        rule.tungguTeks("Edit Point")
        rule.ketik("Point", "25")
        // The last Simpan belongs to the point dialog, not to the form behind it.
        rule.onAllNodesWithText("Simpan").onLast().performClick()
        rule.waitUntil(30_000) { runBlocking { repo.getById("PT") }?.point == 25.0 }
    }

    @Test
    fun theListIsSearchedAndACodeTypedInTheFormOpensItsCustomer() {
        ada(CustomerModel("S1", "X4", "Budi Santoso"), CustomerModel("S2", "X5", "Ani Wijaya"))
        buka()
        rule.tungguTeks("Ani Wijaya")
        // Typing "budi" in lowercase finds "Budi Santoso", so the search ignores case.
        rule.ketik("Cari kode, nama, telepon, alamat...", "budi")
        rule.waitUntil(30_000) { rule.onAllNodesWithText("Ani Wijaya").fetchSemanticsNodes().isEmpty() }
        rule.tungguTeks("Budi Santoso")

        rule.klik("Customer Baru")
        rule.ketik("Kode", "x5")
        // Enter in the Kode field looks up the typed code, and lowercase x5 opens X5's customer.
        rule.isian("Kode").tekanEnter()
        rule.tungguTeks("Ubah Customer")
        rule.onNode(hasText("Ani Wijaya") and hasText("Nama Customer")).assertExists()
    }

    @Test
    fun customerTypesAreListedSavedEditedAndDeletedAfterOneConfirmation() {
        val dao = DatabaseHelper.getDatabase().customerTypeDao()
        rule.setContent { App(CustomerTypeFullScreenBinding()) }
        rule.klik("Tipe Baru")
        rule.ketik("Nama Tipe", "grosir")
        rule.ketik("Urutan tampil", "2")
        rule.klik("Simpan")
        rule.tungguTeks("Tipe berhasil disimpan")
        // The type name "grosir" is stored in capitals, and its display order as sortOrder.
        val tipe = runBlocking { dao.selectAllActive() }.single { it.nama == "GROSIR" }
        assertEquals(2, tipe.sortOrder)

        rule.klik("GROSIR")
        rule.ketik("Nama Tipe", "grosir besar")
        rule.klik("Update")
        rule.tungguTeks("GROSIR BESAR")
        rule.klik("GROSIR BESAR")
        rule.lewatiPesan()
        rule.klik("Hapus")
        rule.tungguTeks("Hapus Tipe")
        // Exactly one confirmation appears before the delete.
        assertEquals(1, rule.onAllNodesWithText("Hapus Tipe").fetchSemanticsNodes().size)
        rule.klik("HAPUS")
        rule.tungguTeks("Tipe berhasil dihapus")
        // The deleted type is gone even from the full list, not just hidden.
        assertNull(runBlocking { dao.selectAllList() }.find { it.id == tipe.id })
    }

    @Test
    fun thePickerFindsCustomersByTheirWordsInOrderAndAddsANewOne() {
        ada(CustomerModel("P1", "X6", "Sari Roti Bakar"), CustomerModel("P2", "X7", "Roti Sari"))
        var dipilih: CustomerModel? = null
        rule.setContent { App(MasterFullScreenBinding("cari") { CariCustomer(onItemClick = { dipilih = it }) }) }
        rule.tungguTeks("Roti Sari")
        // "SARI ROTI" must match the words in that order, so "Sari Roti Bakar" stays and "Roti
        // Sari" drops out.
        rule.onNode(hasSetTextAction()).performTextInputSafe("SARI ROTI")
        rule.waitUntil(30_000) { rule.onAllNodesWithText("Roti Sari").fetchSemanticsNodes().isEmpty() }
        rule.tungguTeks("Sari Roti Bakar")
        rule.onNode(hasSetTextAction()).tekanEnter()
        // After the two Enter presses on the search field, the picker hands back P1.
        rule.onNode(hasSetTextAction()).tekanEnter()
        rule.waitUntil(30_000) { dipilih != null }
        assertEquals("P1", dipilih?.id)

        rule.klik("Pelanggan Baru")
        rule.ketik("Kode", "X8")
        rule.ketik("Nama", "Pelanggan Dari Kasir")
        rule.klik("Simpan")
        // The picker's Pelanggan Baru form saves straight to the customer repository.
        rule.waitUntil(30_000) { runBlocking { repo.getCustomerList() }.any { it.kode == "X8" && it.nama == "Pelanggan Dari Kasir" } }
    }
}
