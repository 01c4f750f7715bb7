/*
 * Opens master-data screens inside a session logged in by masukMasterUji, which runs for each test
 * because JUnit builds a new instance per test. One test walks every entry of the Data section
 * from the main screen and back again. Another checks that the company row is found from the id
 * alone kept in the session. A third seeds soft-deleted rows in three tables and checks that each
 * list shows them only after its deleted switch is turned on. Screens are reached by clicking
 * visible text and recognised by a text that only that screen shows.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.master.ui2.BarangWorkspaceView
import snr.keikopos.feature.master.ui2.JenisWorkspaceView
import snr.keikopos.feature.master.ui2.UserWorkspaceView
import snr.keikopos.models.JenisModel
import snr.keikopos.tungguTeks

/** Each master-data screen opens from the Data section of the main screen after the login; lists show their deleted rows on asking. */
class MasterMenuTest {
    @get:Rule
    val rule = AturanUji()

    /**
     * Runs after the rule field is built, once per test instance.
     */
    init {
        masukMasterUji()
    }

    @Test
    fun eachMasterScreenOpensFromTheDataSectionAndGoesBack() {
        rule.setContent { App(MainScreen()) }
        // Each menu label is paired with a text only its screen shows. Finding that text proves
        // the screen opened, and losing it proves the screen closed.
        listOf(
            "Customer" to "Customer Baru", "Tipe Customer" to "Nama Tipe", "Supplier" to "Nama Supplier",
            "Barang" to "Harga Jual", "Jenis" to "Jenis Barang", "Lokasi" to "Kode Lokasi", "Biaya" to "Nama Biaya",
            "EDC" to "Nama Bank", "Hak Akses" to "Nama level baru", "Users" to "Nama User",
        ).forEach { (menu, penanda) ->
            rule.tungguTeks("Data")
            // onFirst is used because "Data" can show on more than one node.
            rule.onAllNodesWithText("Data").onFirst().performClick()
            rule.tungguTeks(menu)
            rule.onAllNodesWithText(menu).onFirst().performClick()
            rule.tungguTeks(penanda)
            // The customer-type screen closes through a "Tutup" icon, and every other screen here
            // through "Kembali".
            val tutup = if (menu == "Tipe Customer") "Tutup" else "Kembali"
            rule.onAllNodesWithContentDescription(tutup).onFirst().performClick()
            // Waiting for the marker to vanish stops the next round from clicking "Data" while the
            // previous screen is still up.
            rule.waitUntil(30_000) { rule.onAllNodesWithText(penanda).fetchSemanticsNodes().isEmpty() }
        }
    }

    @Test
    fun theCompanyStoredBeforeARestartIsInTheCompanyScreen() {
        // Only the company row is stored here.
        runBlocking { DatabaseHelper.getDatabase().perusahaanDao().upsert(PerusahaanEntity("P-UJI", "Toko Lama", pkp = 1)) }
        // a restart: the session keeps the company's id, not the company
        SessionManager.getInstance().id = "P-UJI"
        rule.setContent { App(MainScreen()) }
        // The main screen already shows the stored company name, found from the id.
        rule.tungguTeks("Toko Lama")
        rule.klik("Data")
        rule.klik("Perusahaan")
        // The name must also appear inside a text field of the company screen, not only in the
        // header.
        rule.waitUntil(30_000) { rule.onAllNodes(hasText("Toko Lama") and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun theDeletedSwitchOfBarangJenisAndUsersShowsTheirDeletedRows() {
        runBlocking {
            val db = DatabaseHelper.getDatabase()
            // All three seeded rows carry isDeleted = 1, so each list hides them until its switch
            // is on.
            db.barangDao().upsert(BarangEntity("B-LAMA", "LMA001", "Barang Lama", isDeleted = 1))
            db.jenisDao().upsert(JenisModel("J-LAMA", "LMA", "Jenis Lama", isDeleted = 1))
            db.userDao().upsert(listOf(UserEntity("U-LAMA", "lama", "User Lama", "x", "ADMIN", isDeleted = 1)))
        }
        // Observable state lets the loop change the workspace within the single setContent.
        var layar by mutableStateOf("Barang")
        rule.setContent {
            App(MasterFullScreenBinding("daftar") {
                when (layar) { "Barang" -> BarangWorkspaceView(it); "Jenis" -> JenisWorkspaceView(it); else -> UserWorkspaceView(it) }
            })
        }
        listOf("Barang", "Jenis", "User").forEach { nama ->
            rule.runOnIdle { layar = nama }
            rule.tungguTeks("Tampilkan yang dihapus")
            // Before the switch is turned on, the deleted row is hidden.
            rule.onNodeWithText("$nama Lama").assertDoesNotExist()
            // the switch stands right of its label
            val baris = rule.onNodeWithText("Tampilkan yang dihapus").fetchSemanticsNode().boundsInRoot.center.y
            // Several toggleable nodes can be on screen. The one whose vertical bounds hold the
            // label's centre line is the switch on the label's row.
            val saklar = rule.onAllNodes(isToggleable()).fetchSemanticsNodes().indexOfFirst { baris in it.boundsInRoot.top..it.boundsInRoot.bottom }
            rule.onAllNodes(isToggleable())[saklar].performClick()
            rule.tungguTeks("$nama Lama")
        }
    }
}
