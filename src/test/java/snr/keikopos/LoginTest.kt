/*
 * Drives the program's root composable through both logins. The first test starts bare at the
 * licence login, whose server refuses both the login and support mode. The second puts a passed
 * licence in the session and goes to the user login, first with a wrong password and then with the
 * right one.
 */
package snr.keikopos

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.LoginScreen

/**
 * The start and both logins, driven through the program's root composable.
 */
class LoginTest {
    @get:Rule
    val rule = AturanUji()

    /**
     * This must run before the rule starts and before any session use, so the data folder points
     * at the temporary one.
     */
    init {
        siapkanFolderUji()
    }

    @Test
    fun startOpensTheLicenceLoginWhichTheLicenceServerRefuses() {
        // With no start screen given, the app opens at the licence login.
        rule.setContent { App() }
        rule.onNodeWithText("Login Lisensi").assertExists()
        rule.onNodeWithText("Email").performTextInput("toko@contoh.id")
        rule.onNodeWithText("Password").performTextInput("rahasia")
        rule.onNodeWithText("Masuk").performClick()
        rule.tungguTeks("Login ditolak server lisensi")
        rule.onNodeWithText("Login Lisensi").assertExists()
        // the owner's support mode goes to the same licence server, which refuses it too
        rule.onNodeWithText("Mode Support").performClick()
        rule.tungguTeks("Tidak bisa menghubungi server lisensi.")
        rule.onNodeWithText("Segarkan Support").performClick()
        rule.tungguTeks("Belum ada sesi support di PC ini.")
    }

    @Test
    fun userLogsInWithTheAccessRightsOfItsLevelAndAWrongPasswordIsRefused() {
        // Puts a passed licence in the session so the app can start straight at the user login.
        masukLisensiUji()
        runBlocking {
            val db = DatabaseHelper.getDatabase()

            // The KASIR level grants "Penjualan,Customer". The user's second field is "ani" and
            // its third is "Ani", and the test logs in by typing "Ani".
            db.hakAksesDao().upsert(listOf(HakAksesEntity("H1", "KASIR", "Penjualan,Customer")))
            db.userDao().upsert(listOf(UserEntity("U1", "ani", "Ani", "1234", "KASIR")))
        }
        rule.setContent { App(LoginScreen(null)) }
        rule.onNodeWithText("User").performTextInput("Ani")
        rule.onNodeWithText("Password").performTextInput("salah")
        rule.onNodeWithText("Masuk").performClick()
        rule.tungguTeks("User atau password salah")
        // A refused login leaves no access rights in the session.
        assertNull(SessionManager.getInstance().currentHakAkses)

        // The field is cleared first so the new password is not added to "salah".
        rule.onNodeWithText("Password").performTextClearance()
        rule.onNodeWithText("Password").performTextInput("1234")
        rule.onNodeWithText("Masuk").performClick()
        // the main screen follows, with the sections the rights allow
        rule.tungguTeks("Transaksi")

        val session = SessionManager.getInstance()
        assertEquals("ani", session.userId)
        // The session takes the level's rights string exactly as stored.
        assertEquals("Penjualan,Customer", session.currentHakAkses?.izin)
    }
}
