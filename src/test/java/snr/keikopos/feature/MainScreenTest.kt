/*
 * Each test goes through bukaUtama and then drives the composed App(MainScreen()) by visible texts
 * and content descriptions. It reads the results back from SessionManager, AppState, DocTabs and
 * the database. bukaUtama resets the tenant and session, logs in the test licence, and applies the
 * test's own session and database setup. It then seeds one ADMIN role and the user Ani, and logs
 * Ani in before composing, so every test starts past both login screens. The last test composes
 * DocTabContent alone and skips that setup.
 */
package snr.keikopos.feature

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.InternalComposeUiApi

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import snr.keikopos.AturanUji
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput

import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.pathDatabaseTenant
import snr.keikopos.feature.help.HelpRequest
import snr.keikopos.global.AppState
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.masukLisensiUji
import snr.keikopos.models.BoundedDeviceModel
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks
import snr.sollero.feature.tabs.DocTabContent

/**
 * The main screen's jobs, each from the user login through MainScreen as the program shows it.
 * The session and database are shared by the tests of this class, so each sets what it needs.
 */
class MainScreenTest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
    }

    private val session get() = SessionManager.getInstance()

    /**
     * The order matters: the session must be refreshed and the licence logged in before siapkan
     * changes its fields, and the data must be in place before the screen is composed.
     */
    private fun bukaUtama(
        izin: String = "Penjualan,Customer,Perusahaan",
        siapkan: SessionManager.() -> Unit = {},
        isiDb: suspend (KeikoDatabase) -> Unit = {},
    ) {
        // Clears any tenant chosen by an earlier test, such as the switch test, before the session
        // reloads.
        AppSettingService().tenantAktif = null
        session.refreshLocalData()
        masukLisensiUji()
        // Emptied before siapkan, so only the tests that set deviceId run with one.
        session.deviceId = ""
        session.siapkan()
        // DocTabs is shared object state, so tabs opened by an earlier test are removed here.
        DocTabs.reset()
        runBlocking {
            val db = DatabaseHelper.getDatabase()
            // The ADMIN role gets exactly the rights in izin. With the default, these are
            // Penjualan, Customer and Perusahaan.
            db.hakAksesDao().upsert(listOf(HakAksesEntity("H1", "ADMIN", izin)))
            db.userDao().upsert(listOf(UserEntity("U1", "ani", "Ani", "1234", "ADMIN", isSynced = 1)))
            isiDb(db)
            // masukPengguna returns null when the login succeeds. Any other value fails the test
            // before the screen is built.
            assertNull(masukPengguna(session, "Ani", "1234", false))
        }
        // Composed last, so the screen starts with the session and data already in place.
        rule.setContent { App(MainScreen()) }
    }

    @Test
    fun menuAndHomeShowOnlyTheSectionsTheRightsAllowAndAHomeCardOpensItsSection() {
        // Only Penjualan is granted. Transaksi and Tools show, while the Data and Laporan sections
        // are hidden.
        bukaUtama(izin = "Penjualan")
        rule.tungguTeks("Transaksi")
        rule.onAllNodesWithText("Tools").onFirst().assertExists()
        rule.onNodeWithText("Data").assertDoesNotExist()
        rule.onNodeWithText("Laporan").assertDoesNotExist()
        // Beranda holds a card of the section beside the menu's entry; the card lies right of it
        rule.waitUntil(30_000) { rule.onAllNodesWithText("Transaksi").fetchSemanticsNodes().size > 1 }
        // Several nodes read "Transaksi". The one with the largest left edge is taken as the home
        // card, not the menu entry.
        val kartu = rule.onAllNodesWithText("Transaksi").fetchSemanticsNodes().withIndex().maxBy { it.value.boundsInRoot.left }.index
        rule.onAllNodesWithText("Transaksi")[kartu].performClick()
        // Clicking the card changes the shared navigation state, which is polled until it becomes
        // Transaksi.
        rule.waitUntil(30_000) { AppState.selectedNavigationItem == NavigationItem.Transaksi }
    }

    @Test
    fun logoutReturnsToTheUserLoginAndALostLicenceToTheLicenceLogin() {
        bukaUtama()
        rule.tungguTeks("Transaksi")
        // Logging out clears userId and shows the user login, while the licence stays.
        rule.onNodeWithContentDescription("Logout").performClick()
        rule.tungguTeks("Login Pengguna")
        assertNull(session.userId)

        rule.onNodeWithText("User").performTextInput("Ani")
        rule.onNodeWithText("Password").performTextInput("1234")
        rule.onNodeWithText("Masuk").performClick()
        rule.tungguTeks("Transaksi")
        // the guard runs again when the licence data changes
        rule.runOnIdle { session.muEmail = null; session.muType = null }
        rule.tungguTeks("Login Lisensi")
    }

    @Test
    fun anExpiringLicenceWarnsAndItsRefusedRefreshKeepsTheWarningWhileAnExpiredOneGoesToTheLicenceLogin() {
        // An expiry date three days ahead is what produces the warning and its "3 hari" message.
        bukaUtama(siapkan = { muExpired = LocalDate.now().plusDays(3).toString() })
        rule.tungguTeks("Masa Aktif Akan Segera Berakhir", substring = true)
        rule.onNodeWithText("Masa aktif aplikasi Anda tersisa 3 hari lagi.").assertExists()
        rule.onNodeWithText("OK").performClick()
        // After OK, a licence check runs. With no server answering, it reports the failure and
        // leaves the warning in place.
        rule.tungguTeks("Gagal cek lisensi — server tidak merespon")
        rule.onNodeWithText("Masa Aktif Akan Segera Berakhir", substring = true).assertExists()

        // A date that has already passed sends the screen to the licence login instead.
        rule.runOnIdle { session.muExpired = LocalDate.now().minusDays(1).toString() }
        rule.tungguTeks("Login Lisensi")
    }

    @Test
    fun aTerminalIdHeldByAnotherDeviceAsksForANewOneWhichIsSaved() {
        // Device D1 with HW1 already holds terminal K1, and this device, D2 with HW2, also asks
        // for K1.
        bukaUtama(siapkan = { deviceId = "D2"; hardwareId = "HW2"; terminalId = "K1" }) { db ->
            db.boundedDeviceDao().upsert(BoundedDeviceModel("BND-D1", "D1", "K1", "Java", "HW1", updatedAt = 1))
        }
        rule.tungguTeks("Terminal ID Bentrok")
        rule.onNodeWithText("Masukkan Terminal ID Baru (2 Huruf)").performTextClearance()
        // The lowercase "k2" is typed on purpose. The check below shows that it is stored as "K2".
        rule.onNodeWithText("Masukkan Terminal ID Baru (2 Huruf)").performTextInput("k2")
        rule.onNodeWithText("Ganti Terminal ID").performClick()
        rule.tungguTeks("Terminal ID berhasil diubah ke 'K2'")
        assertEquals("K2", session.terminalId)
    }

    @Test
    fun aDeviceBeyondThePlansLimitIsToldAndNotRegistered() {
        // One other device, D9, is already bound. Here that is enough to put the Small plan at its
        // limit for D3.
        bukaUtama(siapkan = { muType = "Small"; deviceId = "D3"; hardwareId = "HW3"; terminalId = "K3" }) { db ->
            db.boundedDeviceDao().upsert(BoundedDeviceModel("BND-D9", "D9", "K9", "Java", "HW9", updatedAt = 1))
        }
        rule.tungguTeks("Device limit tercapai", substring = true)
        rule.onNodeWithText("Mengerti").performClick()
        rule.onNodeWithText("Batas Perangkat Tercapai").assertDoesNotExist()
        // The refused device is never written to the bound-device table.
        assertNull(runBlocking { DatabaseHelper.getDatabase().boundedDeviceDao().selectByDeviceId("D3") })
    }

    @Test
    fun aSmallPlanNearItsItemLimitWarnsAndOpensTheCompanyScreen() {
        bukaUtama(siapkan = { muType = "Small" }) { db ->
            db.barangDao().upsert((1..850).map { BarangEntity("B$it", "K$it") })
        }
        rule.tungguTeks("Kapasitas Paket Small Hampir Penuh")
        rule.onNodeWithText("Buka Perusahaan").performClick()
        // "NPWP" appears on the company screen, so it shows that the button opened that screen.
        rule.tungguTeks("NPWP")
        rule.onNodeWithText("Kapasitas Paket Small Hampir Penuh").assertDoesNotExist()
    }

    @Test
    fun theStatusBarCountsRowsWaitingForSync() {
        // Read inside the seeding step, so the expected totals are relative to whatever rows
        // earlier tests left unsynced.
        var awal = 0
        bukaUtama { db ->
            awal = db.syncDao().countUnsynced().first()
            // These users are stored without isSynced = 1, unlike Ani, so they add 2 to the
            // pending count.
            db.userDao().upsert(listOf(UserEntity("U2", "budi", "Budi", "1", "ADMIN"), UserEntity("U3", "cici", "Cici", "1", "ADMIN")))
        }
        rule.tungguTeks("${awal + 2} Pending", substring = true)
        // Written after the screen is up. The status bar follows the count and moves to awal + 3
        // without any reload.
        runBlocking { DatabaseHelper.getDatabase().userDao().upsert(listOf(UserEntity("U4", "dodi", "Dodi", "1", "ADMIN"))) }
        rule.tungguTeks("${awal + 3} Pending", substring = true)
    }

    @Test
    fun pickingAnotherTenantSwitchesItsDatabaseAndAsksItsUserToLogIn() {
        val lain = "lain@toko.id"
        // The current company's name is shown as the button that opens the tenant list.
        bukaUtama(siapkan = { saveCurrentPerusahaan(PerusahaanEntity("P1", "Toko Ani")) })
        AppSettingService().tambahTenantDikenal(lain)
        AppSettingService().setItemTenant(lain, "muEmail", lain)
        // The other tenant is registered, given its email setting, and has a database file at its
        // path, so it is offered as a choice.
        File(pathDatabaseTenant(lain)).createNewFile()
        rule.tungguTeks("Toko Ani")
        rule.onNodeWithText("Toko Ani").performClick()
        rule.onNodeWithText(lain).assertExists()
        rule.onNodeWithText("Pindah").performClick()
        rule.tungguTeks("Login Pengguna")
        // After the switch, the active tenant, the open database path and the session's licence
        // email all point to the other tenant.
        assertEquals(lain, AppSettingService().tenantAktif)
        assertEquals(pathDatabaseTenant(lain), snr.keikopos.db.getDatabasePath())
        assertEquals(lain, session.muEmail)
    }

    @Test
    fun theThemeButtonSwitchesToDarkAndBack() {
        // Starts in light mode, so the button is labelled "Tema gelap". After a click its label
        // flips to "Tema terang".
        bukaUtama(siapkan = { themeOption = "light" })
        rule.tungguTeks("Transaksi")
        rule.onNodeWithContentDescription("Tema gelap").performClick()
        rule.onNodeWithContentDescription("Tema terang").assertExists()
        assertEquals("dark", session.themeOption)
        rule.onNodeWithContentDescription("Tema terang").performClick()
        assertEquals("light", session.themeOption)
    }

    @Test
    fun helpAskedForByAScreenOpensOnItsTopic() {
        bukaUtama()
        rule.tungguTeks("Transaksi")
        // Asked for from outside the screen. The sheet opens on the Kas Keluar topic, and closing
        // it resets mintaState.
        rule.runOnIdle { HelpRequest.minta("Kas Keluar") }
        rule.tungguTeks("Isi tanggal, pilih akun tujuan.")
        rule.onNodeWithContentDescription("Tutup").performClick()
        rule.waitUntil(30_000) { !HelpRequest.mintaState.value }
        rule.onNodeWithText("Isi tanggal, pilih akun tujuan.").assertDoesNotExist()
    }

    @OptIn(InternalComposeUiApi::class)
    @Test
    fun docTabsOpenCloseSplitAndFollowTheirShortcuts() {
        bukaUtama()
        rule.tungguTeks("Transaksi")
        // Sends a Ctrl+key press to DocTabs and returns whether the key was handled.
        fun ctrl(key: Key) = DocTabs.handleKeyEvent(KeyEvent(key, KeyEventType.KeyDown, isCtrlPressed = true))
        rule.runOnIdle {
            // Opens three tabs. The last one opened, C, is shown first.
            listOf("A", "B", "C").forEach { n -> DocTabs.open("layar$n", "Layar $n") { Text("isi $n") } }
        }
        rule.tungguTeks("isi C")
        // Closing C shows B, and A and B stay open in their original order.
        rule.onNodeWithContentDescription("Tutup Layar C").performClick()
        rule.tungguTeks("isi B")
        assertEquals(listOf("Layar A", "Layar B"), DocTabs.openTabs.map { it.title })

        // Ctrl+\ splits the view, so the contents of A and B are both on screen.
        rule.runOnIdle { assertTrue(ctrl(Key.Backslash)) }
        rule.tungguTeks("isi A")
        rule.onNodeWithText("isi B").assertExists()
        rule.runOnIdle {
            // A second Ctrl+\ ends the split and clears splitTabId.
            assertTrue(ctrl(Key.Backslash))
            assertNull(DocTabs.splitTabId)
            // Ctrl+Tab makes layarA the active tab, and Ctrl+W then closes it, leaving only Layar
            // B.
            ctrl(Key.Tab)
            assertEquals("layarA", DocTabs.openTabs.first { it.id == DocTabs.activeTabId }.key)
            ctrl(Key.W)
            assertEquals(listOf("Layar B"), DocTabs.openTabs.map { it.title })
            // Ctrl+T hides the tab strip.
            ctrl(Key.T)
            assertFalse(DocTabs.showingTabs)
        }
    }

    @Test
    fun aClickOnTheSectionShownOverHiddenTabsReachesNoTab() {
        DocTabs.reset()
        var diklik = false
        // Tab K fills the whole area and records any click that reaches it.
        DocTabs.open("layarK", "Layar K") { Box(Modifier.fillMaxSize().clickable { diklik = true }) }
        DocTabs.showingTabs = false
        rule.setContent { DocTabContent { Text("bagian") } }
        // With the tabs hidden, only the section "bagian" should take the click, so diklik must
        // stay false.
        rule.onRoot().performClick()
        rule.runOnIdle { assertFalse(diklik) }
    }
}
