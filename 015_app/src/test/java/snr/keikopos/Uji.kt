package snr.keikopos

import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import java.nio.file.Files

private val folderUji by lazy {
    Files.createTempDirectory("keiko-uji").toFile().also {
        System.setProperty("keiko.data", it.path)
        System.setProperty("user.home", it.path)
    }
}

/**
 * Points the program's data folder and home at a temporary folder, once per JVM. Each test class
 * runs in its own JVM (surefire reuseForks=false), so call this before the first use of the session.
 */
fun siapkanFolderUji() {
    folderUji
}

fun ComposeContentTestRule.tungguTeks(teks: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(teks, substring = substring).fetchSemanticsNodes().isNotEmpty() }

/**
 * Tests begin behind the licence login, which the licence server's stand-in always refuses: the
 * session holds what a passed licence login would have left, a Medium licence running a year ahead, on a stand-alone PC.
 */
fun masukLisensiUji(email: String = "toko@contoh.id") {
    val session = snr.keikopos.data.SessionManager.getInstance()
    session.muEmail = email
    session.muType = "Medium"
    session.muExpired = java.time.LocalDate.now().plusYears(1).toString()
    session.operationMode = "STAND_ALONE"
}

/** A screen that shows [isi], so a picker opens in the program's root as its host screen shows it. */
class LayarUji(private val isi: @androidx.compose.runtime.Composable () -> Unit) : cafe.adriel.voyager.core.screen.Screen {
    @androidx.compose.runtime.Composable
    override fun Content() = isi()
}
