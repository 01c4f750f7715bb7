/*
 * Tests the access-level and user workspaces. Each one is shown inside a MasterFullScreenBinding,
 * and every change is checked against the database DAOs. The server value returned by
 * masukMasterUji exposes a sinkron counter; after the first save, each test waits for it to rise
 * above zero. The later steps of each test reuse the row the first step saved, so the steps must
 * run in this order.
 */
package snr.keikopos.feature.master

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.master.ui2.HakAksesWorkspaceView
import snr.keikopos.feature.master.ui2.UserWorkspaceView
import snr.keikopos.feature.masukPengguna
import snr.keikopos.tungguTeks

/** The access levels with their permission tree, and the users, from their workspaces. */
class AksesUserTest {
    @get:Rule
    val rule = AturanUji()

    private val server = masukMasterUji()
    private val db = DatabaseHelper.getDatabase()

    /** The check box on the line of [label]. */
    private fun centang(label: String) {
        // The label is brought into view before its bounds are read.
        rule.onNode(hasText(label)).terlihat()
        // The permission check boxes carry no text, so one is found by the vertical centre of its
        // label's line.
        val baris = rule.onNode(hasText(label)).fetchSemanticsNode().boundsInRoot.center.y
        // The first toggle whose top-to-bottom range contains that centre is the box on the same
        // row.
        val kotak = rule.onAllNodes(isToggleable()).fetchSemanticsNodes().indexOfFirst { baris in it.boundsInRoot.top..it.boundsInRoot.bottom }
        rule.onAllNodes(isToggleable())[kotak].performClick()
    }

    /**
     * A missing level turns into an empty string, and splitting that gives [""], so any `in` check
     * on it is false.
     */
    private fun izin(level: String) = runBlocking { db.hakAksesDao().selectByLevel(level) }?.izin.orEmpty().split(",")

    @Test
    fun aNewLevelGetsAWholeCategoryThenLosesOnePermissionAndIsDeleted() {
        rule.setContent { App(MasterFullScreenBinding("akses") { HakAksesWorkspaceView(it) }) }
        rule.tungguTeks("ADMIN")
        rule.klik("Baru")
        rule.ketik("Nama level baru", "KASIR")
        rule.klik("Transaksi")
        // Ticking the category's "Semua" box grants each permission of Transaksi at once.
        centang("Semua: Transaksi")
        rule.klik("Simpan")
        rule.tungguTeks("Hak Akses baru berhasil disimpan")
        // The category covers the three transaction permissions checked here, but not the
        // master-data item permission.
        assertTrue(izin("KASIR").containsAll(listOf("Penjualan", "Pembelian", "KasMasuk")))
        assertFalse("Barang" in izin("KASIR"))
        // The test waits until the server's sinkron counter shows a sync after the save.
        rule.waitUntil(30_000) { server.sinkron.get() > 0 }

        rule.lewatiPesan()
        rule.tungguTeks("Level: KASIR")
        // With the level still open, clicking an already-granted permission removes only that one.
        centang("Penjualan")
        rule.klik("Simpan")
        rule.tungguTeks("Hak Akses berhasil diupdate")
        assertFalse("Penjualan" in izin("KASIR"))
        assertTrue("Pembelian" in izin("KASIR"))

        rule.lewatiPesan()
        rule.klik("Hapus")
        // The uppercase HAPUS confirms the delete that the first Hapus asked for.
        rule.klik("HAPUS")
        rule.tungguTeks("Hak Akses berhasil dihapus")
        assertNull(runBlocking { db.hakAksesDao().selectByLevel("KASIR") })
    }

    @Test
    fun aUserIsSavedEditedWithABlankPasswordThatKeepsTheOldOneAndDeleted() {
        rule.setContent { App(MasterFullScreenBinding("users") { UserWorkspaceView(it) }) }
        rule.tungguTeks("Admin")
        rule.klik("Baru")
        rule.ketik("User ID", "kasir1")
        rule.ketik("Nama User", "Budi")
        // "rahasia" is the password the edit below must keep.
        rule.ketik("Password", "rahasia")
        rule.onAllNodesWithText("Level Akses").onFirst().performClick()
        // The last "ADMIN" node is the entry in the open level list, not an earlier match on the
        // screen.
        rule.onAllNodesWithText("ADMIN").onLast().performClick()
        rule.klik("Simpan")
        rule.tungguTeks("User berhasil disimpan")
        rule.waitUntil(30_000) { server.sinkron.get() > 0 }

        rule.klik("Budi")
        // The password field is left untouched here, so the update sends it blank.
        rule.ketik("Nama User", "Budi Santoso")
        rule.klik("Update")
        rule.tungguTeks("User berhasil diupdate")
        // The stored password is still the one saved before the edit.
        assertEquals("rahasia", runBlocking { db.userDao().selectByUserName("Budi Santoso") }?.password)
        // masukPengguna gives null for the renamed user with the old password.
        assertNull(runBlocking { masukPengguna(SessionManager.getInstance(), "Budi Santoso", "rahasia", false) })

        rule.lewatiPesan()
        rule.klik("Budi Santoso")
        rule.klik("Hapus")
        rule.klik("HAPUS")
        rule.tungguTeks("User berhasil dihapus")
        assertNull(runBlocking { db.userDao().selectByUserName("Budi Santoso") })
    }
}
