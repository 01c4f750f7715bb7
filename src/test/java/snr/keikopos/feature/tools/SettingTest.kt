/*
 * Drives the settings screen against a fresh tenant and checks where each action lands: the
 * session, the settings.properties file, the shop settings table, the LAN server, the upload
 * folder and the theme. Setup gives ADMIN the Setting right and KASIR only Penjualan, adds a kasir
 * user and logs in as Admin, so password prompts see both users. Most tests open the screen
 * through buka, type into fields by label with ketik and press buttons with klik. Each then waits
 * for the message its action is expected to show.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.russhwolf.settings.PropertiesSettings
import java.io.File
import java.net.ServerSocket
import java.util.Properties
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.LayarUji
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.PrefixNomorSetting
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.getDatabasePath
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.masukPengguna
import snr.keikopos.feature.master.isian
import snr.keikopos.feature.master.ketik
import snr.keikopos.feature.master.klik
import snr.keikopos.feature.master.masukMasterUji
import snr.keikopos.feature.master.terlihat
import snr.keikopos.folderData
import snr.keikopos.hardware.PrinterBerkas
import snr.keikopos.models.BoundedDeviceModel
import snr.keikopos.services.ServerManager
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks

/** The settings screen, opened from Tools, through its jobs to the settings store and database. */
class SettingTest {
    @get:Rule
    val rule = AturanUji()

    /**
     * These getters fetch the singleton and the database on each access rather than holding them
     * from before setup.
     */
    private val session get() = SessionManager.getInstance()
    private val db get() = DatabaseHelper.getDatabase()

    init {
        siapkanFolderUji()
        AppSettingService().tenantAktif = "uji-${System.nanoTime()}@toko.id"
        masukMasterUji()
        // Registers the file printer so its name can be chosen as the receipt printer.
        PrinterBerkas.daftarkan()
        runBlocking {
            db.hakAksesDao().upsert(listOf(HakAksesEntity("H-ADMIN", "ADMIN", "Setting"), HakAksesEntity("H-KASIR", "KASIR", "Penjualan")))
            db.userDao().upsert(listOf(UserEntity("U-KASIR", "kasir", "Kasir", "1111", "KASIR")))
            check(masukPengguna(session, "Admin", "1234", false) == null)
        }
    }

    /** Opens the screen and waits for its first field to take the focus, as it does once loaded. */
    private fun buka() {
        rule.setContent { App(SettingScreen()) }
        // Waits up to 30 seconds for the Terminal ID field to take focus, so tests do not type
        // into fields that are still loading.
        rule.waitUntil(30_000) { rule.onAllNodes(hasText("Terminal ID") and isFocused()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun settingsOpenFromTools() {
        rule.setContent { App(MainScreen()) }
        rule.klik("Tools")
        rule.klik("Setting")
        rule.tungguTeks("Setting Aplikasi")
        rule.tungguTeks("Terminal ID")
    }

    @Test
    fun aSavedSettingIsReadBackAfterARestart() {
        buka()
        rule.ketik("Printer Nota", PrinterBerkas.NAMA)
        rule.ketik("Prefix Customer", "AB")
        rule.ketik("Metode HPP", "harga_beli_terakhir")
        rule.klik("Simpan")
        rule.tungguTeks("Pengaturan berhasil disimpan.")
        assertEquals(PrinterBerkas.NAMA, session.printerName)
        // What the next start reads: the settings file and the store's rows.
        val berkas = Properties().apply { File(folderData(), "settings.properties").inputStream().use(::load) }
        assertEquals(PrinterBerkas.NAMA, AppSettingService(PropertiesSettings(berkas)).printerName)
        // The prefix is read back through PrefixNomorSetting, not through the session.
        assertEquals("AB", runBlocking { PrefixNomorSetting.muatCustomerAman() })
        // the store's setting that the back-office sale reads
        assertEquals("harga_beli_terakhir", runBlocking { db.settingTokoDao().selectByKode("hpp.metode") }!!.nilai)
    }

    @Test
    fun thePrintersOfTheMachineAreOffered() {
        buka()
        // Several nodes share this description, so the first one is taken.
        rule.onAllNodesWithContentDescription("Pilih Printer Nota").onFirst().run { terlihat(); performClick() }
        rule.tungguTeks(PrinterBerkas.NAMA)
    }

    @Test
    fun aTerminalIdHeldByAnotherDeviceIsRefused() {
        // Another device already holds terminal K9, under the device name Kasir 2.
        runBlocking { db.boundedDeviceDao().upsert(BoundedDeviceModel("B-LAIN", "lain", "K9", "desktop", null, updatedAt = 0, deviceName = "Kasir 2")) }
        buka()
        rule.ketik("Terminal ID", "K9")
        rule.klik("Simpan")
        rule.tungguTeks("Terminal ID 'K9' sudah digunakan oleh perangkat 'Kasir 2'")
        // The refused save leaves the terminal ID at K1, its value before the test.
        assertEquals("K1", session.terminalId)
    }

    @Test
    fun leavingTheLanModeStopsTheLanServer() {
        // Set before opening, so the screen loads in LAN mode.
        session.operationMode = "LOCAL_LAN"
        buka()
        rule.ketik("Mode Operasi", "CLOUD_VPS")
        rule.klik("Simpan")
        rule.tungguTeks("Server lokal dihentikan dan layanannya dicabut (mode = CLOUD_VPS)")
        assertEquals("CLOUD_VPS", session.operationMode)
    }

    @Test
    fun theLanModeOnTheServerPcStartsItsServerFirstAndATakenPortLeavesTheProgramRunning() {
        buka()
        rule.ketik("Mode Operasi", "LOCAL_LAN")
        rule.ketik("IP Server Lokal", "127.0.0.1")
        rule.klik("Simpan")
        rule.tungguTeks("Pengaturan berhasil disimpan.")
        assertEquals("LOCAL_LAN", session.operationMode)
        ServerManager.lepasLayanan()
        // Port 0 binds any free port. The server is then started on that port while the socket
        // still holds it, and it is expected to report not running rather than end the test
        // process.
        ServerSocket(0).use { lain -> ServerManager.startServer(lain.localPort) }
        assertFalse(ServerManager.berjalan)
    }

    @Test
    fun aForceSyncButtonRunsAndShowsItsReport() {
        buka()
        rule.klik("Download Sekarang (Master Data)")
        // Matched as a substring, since the report may continue past its title.
        rule.tungguTeks("Download Sekarang (Master Data): Unduh master data", substring = true)
    }

    @Test
    fun theLanModeNeedsTheServersAddress() {
        buka()
        rule.ketik("Mode Operasi", "LOCAL_LAN")
        rule.ketik("IP Server Lokal", "")
        rule.klik("Simpan")
        rule.tungguTeks("IP Server Lokal tidak boleh kosong untuk mode LOCAL_LAN")
        // CLOUD_VPS is the mode from the fresh setup; it stays because the save was refused.
        assertEquals("CLOUD_VPS", session.operationMode)
    }

    @Test
    fun resetTakesOnlyAUserWithTheSettingRightAndReloadsEveryField() {
        session.operationMode = "LOCAL_LAN"
        buka()
        rule.tungguTeks("LOCAL_LAN")
        rule.klik("Reset Pengaturan")
        rule.tungguTeks("Admin")
        // Only users with the Setting right are offered, so the kasir user is absent.
        assertTrue(rule.onAllNodesWithText("Kasir").fetchSemanticsNodes().isEmpty())
        rule.ketik("Password", "salah")
        rule.klik("Reset")
        rule.tungguTeks("Autentikasi gagal: pengguna atau password salah")
        rule.ketik("Password", "1234")
        rule.klik("Reset")
        rule.tungguTeks("Pengaturan telah di-reset dan data lokal dihapus.")
        // After the reset, the fields reload and show the default mode.
        rule.tungguTeks("CLOUD_VPS")
        assertEquals("CLOUD_VPS", session.operationMode)
    }

    @Test
    fun theConnectionTestReachesTheTenantServer() {
        buka()
        rule.klik("Tes Koneksi")
        rule.tungguTeks("Koneksi OK")
    }

    @Test
    fun theConnectionTestSaysAStandAlonePcNeedsNoServer() {
        buka()
        rule.ketik("Mode Operasi", "STAND_ALONE")
        rule.klik("Tes Koneksi")
        rule.tungguTeks("Mode STAND_ALONE tidak memerlukan koneksi server")
    }

    @Test
    fun theDatabaseFileIsUploaded() {
        buka()
        rule.klik("Upload Database")
        rule.tungguTeks("Upload Berhasil", substring = true)
        val unggahan = File(folderData(), "unggahan").listFiles()!!.single()
        // The uploaded copy must have the same length as the database file.
        assertEquals(File(getDatabasePath()).length(), unggahan.length())
        // the upload opens with the rows of the database, its log written into it
        androidx.sqlite.driver.bundled.BundledSQLiteDriver().open(unggahan.path).let { c ->
            c.prepare("SELECT COUNT(*) FROM AkunCategory").use { it.step(); assertEquals(5L, it.getLong(0)) }
            c.close()
        }
    }

    @Test
    fun ocrConfigIsKeptInTheSessionAndOnTheServer() {
        buka()
        rule.ketik("API Key OCR", "kunci-1")
        rule.klik("Simpan OCR")
        rule.tungguTeks("Config AI disimpan ke server. Device lain di tenant ini bisa pakai.")
        assertEquals("kunci-1", session.ocrApiKey)
    }

    @Test
    fun iakCredentialsAreSavedForTheTenantThenDeleted() {
        buka()
        rule.ketik("No. HP IAK", "0812")
        // The dot is read as a thousands separator, so the session keeps 2500.0.
        rule.ketik("Upsell Pulsa", "2.500")
        rule.klik("Simpan IAK")
        rule.tungguTeks("IAK berhasil disimpan.")
        // The lookup includes deleted rows, so the row is still found after Hapus IAK, where it is
        // expected to carry isDeleted 1.
        val baris = { runBlocking { db.settingTokoDao().selectByKodeIncludeDeleted("ppob.iak") }!! }
        assertTrue(baris().nilai!!.contains("0812"))
        assertEquals("2500.0", session.pulsaUpsell)
        rule.klik("Hapus IAK")
        rule.tungguTeks("IAK berhasil dihapus.")
        assertEquals(1, baris().isDeleted)
        assertNull(session.iakPhone)
        // The field is read through its EditableText semantics to prove it was cleared.
        assertEquals("", rule.isian("Upsell Pulsa").fetchSemanticsNode().config[androidx.compose.ui.semantics.SemanticsProperties.EditableText].text)
    }

    @Test
    fun theColourPickerShowsTheStoredColoursFamilyAndStoresTheOnePickedAsTheSchemesPrimary() {
        session.primaryColor = "#2E7D32"
        var utama = Color.Unspecified
        // This lambda runs on every recomposition, so utama follows the scheme's current primary
        // colour.
        rule.setContent { App(LayarUji { utama = MaterialTheme.colorScheme.primary; SettingScreen().Content() }) }
        rule.klik("Warna Utama #2E7D32")
        // Picking the stored swatch is expected to apply it as the primary at once.
        assertEquals(Color(0xFF2E7D32), utama)
        rule.tungguTeks("HIJAU · TUA")
        rule.klik("Reset Default")
        // Reset Default puts the default into the picker, and Terapkan writes primary_color. Both
        // the store and the theme are polled because they update asynchronously.
        rule.tungguTeks("Nilai tersimpan: #4FC3F7")
        rule.klik("Terapkan")
        rule.waitUntil(30_000) { AppSettingService().getItem("primary_color") == "#4FC3F7" }
        rule.waitUntil(30_000) { utama == Color(0xFF4FC3F7) }
    }
}
