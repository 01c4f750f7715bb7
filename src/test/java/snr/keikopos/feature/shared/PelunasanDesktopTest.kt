/*
 * Drives the desktop grid of debt payments with hand-built HutangModel rows and an invoice map
 * from petaFakturHutang. It checks totals, the restore and expand actions, and the column layout
 * that persists through AppSettingService. Both tests hold the grid's inputs in Compose state, so
 * they can remount the grid or swap the invoice map after the first frame.
 */
package snr.keikopos.feature.shared

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.dp
import snr.keikopos.tungguTeks
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.LayarUji
import snr.keikopos.data.AppSettingService
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.keikopos.siapkanFolderUji

class PelunasanDesktopTest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
    }

    @Test
    fun paymentsShowTheInvoiceTheyPayTheirTotalAndDetailAndAHiddenColumnStaysHidden() {
        val riwayat = listOf(
            HutangModel("H1", "PH-001", "2026-01-10", "S1", "Sumber Makmur", beliId = "B1", bayar = 300_000.0, tunai = 300_000.0, keterangan = "angsuran"),
            HutangModel("H2", "PH-002", "2026-01-11", "S2", "Jaya", bayar = 50_000.0, nonTunai = 50_000.0, bank = "BCA", isDeleted = true),
        )
        // Only H1 names an invoice, so the map built here links it to FB-001; H2 has none.
        val faktur = petaFakturHutang(riwayat, listOf(BeliHeadModel("B1", "FB-001", "2026-01-02", 500_000.0, 200_000.0, "2026-02-01")))
        var dipulihkan: HutangModel? = null
        var tampil by mutableStateOf(true)
        rule.setContent {
            App(LayarUji { if (tampil) PelunasanHutangDesktopGrid(riwayat, faktur, onDelete = {}, onUndelete = { dipulihkan = it }) })
        }
        rule.onNodeWithText("FB-001").assertExists()
        // The total adds both payments, 300,000 and the deleted 50,000, in the grid's comma
        // grouping.
        rule.onNodeWithText("350,000").assertExists()
        // onNodeWithContentDescription demands exactly one match, so only the deleted row is
        // expected to offer restore.
        rule.onNodeWithContentDescription("Pulihkan").performClick()
        assertEquals("H2", dipulihkan?.id)
        rule.onNodeWithText("PH-001").performClick()
        // Opening the row shows the invoice amount in the detail's Rp format with dot grouping.
        rule.onNodeWithText("Rp 500.000").assertExists()

        rule.onNodeWithContentDescription("Atur kolom").performClick()
        // The popup ancestor picks the menu entry rather than the column header with the same
        // text.
        rule.onNode(hasText("Keterangan") and hasAnyAncestor(isPopup())).performClick()
        rule.onAllNodesWithText("angsuran").assertCountEquals(0)
        // The hidden column is written as this string under the grid's key.
        assertEquals("keterangan;;true", AppSettingService().getItem("desktop_grid_layout_pelunasan_hutang"))
        // Removing and re-adding the grid makes it read the stored layout afresh, so the header
        // stays gone after the remount.
        tampil = false
        rule.waitForIdle()
        tampil = true
        rule.onNodeWithText("PH-001").assertExists()
        rule.onAllNodesWithText("Keterangan").assertCountEquals(0)
    }

    @Test
    fun theTotalsFollowTheInvoicesLoadedLaterAndTheAmountsShowWholeAt1400Px() {
        val riwayat = listOf(HutangModel("H1", "PH-001", "2026-01-10", "S1", "Sumber Makmur", beliId = "B1", bayar = 12_500_000.0, tunai = 12_500_000.0))
        var faktur by mutableStateOf(emptyMap<String, BeliHeadModel>())
        rule.setContent { App(LayarUji { Box(Modifier.requiredWidth(1400.dp)) { PelunasanHutangDesktopGrid(riwayat, faktur, {}, {}) } }) }
        rule.onNodeWithText("12,500,000").assertExists()
        // The map arrives after the first frame; the grid is expected to recompose and show the
        // invoice's 12,750,000.
        faktur = petaFakturHutang(riwayat, listOf(BeliHeadModel("B1", "FB-001", "2026-01-02", 25_000_000.0, 12_750_000.0)))
        rule.tungguTeks("12,750,000")
        // At 1400 dp, each matching text node reports its layout, and none of them may be cut off
        // at its line limit.
        listOf("Rp 12.750.000", "Rp 12.500.000").forEach { teks ->
            rule.onAllNodesWithText(teks, useUnmergedTree = true).fetchSemanticsNodes().forEach { sel ->
                val tata = mutableListOf<TextLayoutResult>()
                sel.config[SemanticsActions.GetTextLayoutResult].action!!(tata)
                assertFalse(teks, tata.single().multiParagraph.didExceedMaxLines)
            }
        }
    }
}
