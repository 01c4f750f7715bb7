/*
 * Shows CariAkun over three seeded accounts and checks its "n Akun" counter. Typing KAS (upper
 * case against "Kas") narrows the list to the two Kas accounts. A Down then Enter in the field
 * hands the second match's code and name to onItemClick.
 */
package snr.keikopos.feature.shared

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.LayarUji
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks
import snr.sollero.feature.shared.CariAkun

class CariAkunTest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun theSearchNarrowsTheAccountsAndEnterPicksTheHighlightedCodeAndName() {
        runBlocking {
            DatabaseHelper.getDatabase().coADao().upsertAkun(listOf(
                AkunEntity("1101", 11, "Kas Toko"),
                AkunEntity("1102", 11, "Kas Kecil"),
                AkunEntity("4101", 41, "Penjualan", "Kredit"),
            ))
        }
        var dipilih: Pair<String, String>? = null
        // onItemClick stores the chosen pair in dipilih, which the last assertion reads.
        rule.setContent { App(LayarUji { CariAkun(onItemClick = { kode, nama -> dipilih = kode to nama }) }) }
        rule.tungguTeks("Penjualan")
        rule.onNodeWithText("3 Akun").assertExists()
        val cari = rule.onNode(hasSetTextAction())
        cari.performTextInput("KAS")
        rule.onNodeWithText("2 Akun").assertExists()
        rule.onNodeWithText("Penjualan").assertDoesNotExist()
        // Down then Enter picks 1102, the second of the two matches, not the first.
        cari.performKeyInput { pressKey(Key.DirectionDown); pressKey(Key.Enter) }
        assertEquals("1102" to "Kas Kecil", dipilih)
    }
}
