/*
 * Exercises the supplier master through its full-screen form, through SupplierController called
 * directly, and through the supplier picker. Each test logs in with masukMasterUji when the
 * instance is built and seeds suppliers through the repository with ada rather than the form. The
 * form tests cover the automatic code with and without a store prefix, a save and an update that
 * start a sync request, a code clash that offers to open the row holding the code, and a soft
 * delete behind a confirmation. The controller test merges a form into the row that already holds
 * its code.
 */
package snr.keikopos.feature.master

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.SettingTokoEntity
import snr.keikopos.feature.master.controller.SupplierController
import snr.keikopos.feature.shared.CariSupplier
import snr.keikopos.models.SupplierModel
import snr.keikopos.tungguTeks

/** The supplier master from its screen through the supplier controller, and the supplier picker. */
class SupplierTest {
    @get:Rule
    val rule = AturanUji()

    /**
     * Built per test after the rule; its counter shows that a save started a sync request.
     */
    private val server = masukMasterUji()
    private val repo = RepositoryHelper.switcher.supplierRepository

    /**
     * Saves each given supplier through the repository, bypassing the form.
     */
    private fun ada(vararg s: SupplierModel) = runBlocking { s.forEach { repo.saveSupplier(it) } }

    @Test
    fun withoutAPrefixTheCodeIsS0001WithAWarningAndTheSupplierIsSavedAndEdited() {
        rule.setContent { App(SupplierFullScreenBinding()) }
        // With no prefix setting stored, the automatic code is S0001 and a warning names the
        // missing prefix.
        rule.onNodeWithContentDescription("Kode otomatis").performClick()
        rule.tungguTeks("Prefix Supplier belum diatur", substring = true)
        rule.onNode(hasText("S0001") and hasSetTextAction()).assertExists()
        rule.ketik("Nama Supplier", "PT Sumber Air")
        rule.klik("SIMPAN")
        rule.tungguTeks("Data berhasil disimpan")
        val baru = runBlocking { repo.getSupplierList() }.single { it.kode == "S0001" }
        // The row carries the logged-in user, "admin" from masukMasterUji.
        assertEquals("admin", baru.userId)
        rule.waitUntil(30_000) { server.sinkron.get() > 0 }

        rule.klik("PT Sumber Air")
        // Seeing UPDATE shows that the form has loaded the clicked row.
        rule.tungguTeks("UPDATE")
        rule.ketik("Telepon", "021555")
        rule.klik("UPDATE")
        rule.tungguTeks("Data berhasil diupdate")
        assertEquals("021555", runBlocking { repo.getById(baru.id) }?.telepon)
    }

    @Test
    fun withTheStorePrefixNewCodesFollowTheMonth() {
        runBlocking { DatabaseHelper.getDatabase().settingTokoDao().upsert(SettingTokoEntity("prefix.supplier", "prefix.supplier", "SP")) }
        // The prefix plus the current yyMM, for example "SP2603" in March 2026.
        val bulan = "SP" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMM"))
        // Number 0007 of this month exists, so the next automatic code is expected to be 0008.
        ada(SupplierModel("SP1", bulan + "0007", "Pemasok Lama"))
        rule.setContent { App(SupplierFullScreenBinding()) }
        rule.onNodeWithContentDescription("Kode otomatis").performClick()
        rule.waitUntil(30_000) { rule.onAllNodes(hasText(bulan + "0008") and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // Marks the prefix setting deleted once the wait has passed.
        runBlocking { DatabaseHelper.getDatabase().settingTokoDao().upsert(SettingTokoEntity("prefix.supplier", "prefix.supplier", "SP", isDeleted = 1)) }
    }

    @Test
    fun aCodeAlreadyUsedGivesItsMessageAndOpensThatRowAndDeleteAsksFirst() {
        ada(SupplierModel("HS", "Y1", "Pemasok Pertama"))
        rule.setContent { App(SupplierFullScreenBinding()) }
        rule.ketik("Kode", "Y1")
        rule.ketik("Nama Supplier", "Pemasok Kedua")
        rule.klik("SIMPAN")
        // Saving Y1 again is stopped by the clash dialog instead of adding a second row.
        rule.tungguTeks("Kode Sudah Dipakai")
        // Opens the row that holds Y1, whose name then fills the name field.
        rule.klik("PAKAI BARIS ITU")
        rule.waitUntil(30_000) { rule.onAllNodes(hasText("Pemasok Pertama") and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }

        rule.lewatiPesan()
        rule.klik("HAPUS")
        rule.tungguTeks("Hapus Supplier?")
        // Once the dialog is up, more than one node reads HAPUS, and the last one is clicked.
        rule.onAllNodesWithText("HAPUS").onLast().performClick()
        rule.tungguTeks("Data berhasil dihapus")
        // The delete only flags the row, which is still found by its id.
        assertEquals(1, runBlocking { repo.getById("HS") }?.isDeleted)
    }

    @Test
    fun theFormMergesIntoTheRowHoldingItsCode() {
        ada(SupplierModel("HM", "Y2", "Nama Lama"))
        // A controller on its own scope, with no screen.
        val controller = SupplierController(RepositoryHelper.switcher, SessionManager.getInstance(), CoroutineScope(Dispatchers.Default))
        // The form has an empty id and a code already held by HM.
        controller.supplier = SupplierModel("", "Y2", "Nama Gabungan", telepon = "0800")
        runBlocking {
            controller.saveSupplier()
            // The first save stops at the clash and records the holder's id instead of writing.
            assertEquals("HM", controller.kodeBentrok?.idPemegang)
            // Saving again under the holder's id writes the form onto row HM.
            controller.saveSupplierAdopsiId(controller.kodeBentrok!!.idPemegang)
        }
        // Exactly one Y2 row remains, carrying the form's name and phone.
        assertEquals(listOf("Nama Gabungan"), runBlocking { repo.getSupplierList() }.filter { it.kode == "Y2" }.map { it.nama })
        assertEquals("0800", runBlocking { repo.getById("HM") }?.telepon)
    }

    @Test
    fun thePickerPagesTheSearchAndPicksOrAddsASupplier() {
        ada(SupplierModel("C1", "Y3", "Toko Kain Jaya"), SupplierModel("C2", "Y4", "Kain Toko"))
        var dipilih: SupplierModel? = null
        rule.setContent { App(MasterFullScreenBinding("cari") { CariSupplier(onItemClick = { dipilih = it }) }) }
        rule.tungguTeks("Kain Toko")
        // "toko kain" matches as a phrase with case ignored, so "Kain Toko" drops out.
        rule.onNode(hasSetTextAction()).performTextInputSafe("toko kain")
        rule.waitUntil(30_000) { rule.onAllNodesWithText("Kain Toko").fetchSemanticsNodes().isEmpty() }
        rule.tungguTeks("Toko Kain Jaya")
        // Enter picks the single remaining result.
        rule.onNode(hasSetTextAction()).tekanEnter()
        rule.waitUntil(30_000) { dipilih != null }
        assertEquals("C1", dipilih?.id)

        dipilih = null
        // Adding from the picker opens the supplier form, and after its save the new supplier is
        // handed to onItemClick.
        rule.onNodeWithContentDescription("Tambah").performClick()
        rule.ketik("Kode", "Y5")
        rule.ketik("Nama Supplier", "Pemasok Baru Kasir")
        rule.klik("SIMPAN")
        rule.waitUntil(30_000) { dipilih?.kode == "Y5" }
    }
}
