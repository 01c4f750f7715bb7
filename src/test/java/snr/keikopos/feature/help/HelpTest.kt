/*
 * Checks the help sheet: HelpScreen opens on the topic it is given and calls onBack on close.
 * HelpRequest holds a screen's request until it is closed.
 */
package snr.keikopos.feature.help

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import snr.keikopos.AturanUji
import snr.keikopos.siapkanFolderUji

class HelpTest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
    }

    @Test
    fun helpOpensOnTheTopicAskedForAndBackClosesIt() {
        var kembali = false
        // The topic is given in lowercase, yet the Kas Keluar text still shows.
        rule.setContent { HelpScreen(onBack = { kembali = true }, topik = "kas keluar") }
        rule.onNodeWithText("Isi tanggal, pilih akun tujuan.").assertExists()
        // The Kas Masuk text is not shown.
        rule.onNodeWithText("Isi tanggal, pilih akun sumber.").assertDoesNotExist()
        rule.onNodeWithContentDescription("Tutup").performClick()
        assertTrue(kembali)
    }

    @Test
    fun aScreensHelpRequestHandsItsTopicToTheSheetUntilClosed() {
        // minta raises mintaState and keeps the topic, which ambil then returns.
        HelpRequest.minta("Kas Masuk")
        assertTrue(HelpRequest.mintaState.value)
        assertEquals("Kas Masuk", HelpRequest.ambil())
        // Closing lowers the state and empties the topic.
        HelpRequest.tutup()
        assertFalse(HelpRequest.mintaState.value)
        assertEquals("", HelpRequest.ambil())
    }
}
