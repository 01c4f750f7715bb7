/*
 * Feeds ReturDesktopGrid a private row type through accessor lambdas. It checks the party, status
 * and total cells, row expansion and delete.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.LayarUji
import snr.keikopos.siapkanFolderUji

class ReturDesktopTest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
    }

    private data class Retur(val no: String, val pihak: String?, val nominal: Double, val hapus: Boolean)

    @Test
    fun returnsShowTheirPartyStatusAndTotalAndARowOpensItsLinesOrIsDeleted() {
        val daftar = listOf(Retur("RJ-001", null, 15_000.0, false), Retur("RJ-002", "Ani", 25_000.0, true))
        var dibuka: String? = null
        var dihapus: Retur? = null
        rule.setContent {
            App(LayarUji {
                Column {
                    // Positional lambdas map a Retur to the grid's columns. Four of them return
                    // null, and the one just before onDelete reads the deleted flag.
                    ReturDesktopGrid(
                        "retur_jual", daftar, "Customer", { it.no }, { it.no }, { "2026-03-01" }, { it.pihak }, { it.nominal },
                        { null }, { null }, { null }, { null }, { it.hapus }, onDelete = { dihapus = it }, onUndelete = {},
                        onExpand = { dibuka = it }, anak = { Text("Rincian ${it.no}") },
                    )
                }
            })
        }
        /**
         * RJ-001 has no party and is expected to show UMUM; RJ-002 is the deleted row.
         */
        rule.onNodeWithText("UMUM").assertExists()
        rule.onNodeWithText("DELETED").assertExists()
        /**
         * The total adds both rows, the deleted one included: 15,000 + 25,000.
         */
        rule.onNodeWithText("40,000").assertExists()
        rule.onNodeWithText("RJ-001").performClick()
        assertEquals("RJ-001", dibuka)
        rule.onNodeWithText("Rincian RJ-001").assertExists()
        /**
         * Exactly one delete icon must exist, so the deleted row is expected not to offer it.
         */
        rule.onNodeWithContentDescription("Hapus").performClick()
        assertEquals("RJ-001", dihapus?.no)
    }
}
