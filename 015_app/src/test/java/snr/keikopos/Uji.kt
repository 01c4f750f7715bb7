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
