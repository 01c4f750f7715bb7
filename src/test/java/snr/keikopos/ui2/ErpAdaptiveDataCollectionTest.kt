/*
 * Renders the adaptive data collection forced into its desktop grid with 60 rows and two columns.
 * It then checks paging, row selection and sort reporting through node lookups by text. Selection
 * is held in Compose state, so the grid recomposes with the chosen key. The sort callback only
 * records the key it receives.
 */
package snr.keikopos.ui2

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.AturanUji
import snr.keikopos.siapkanFolderUji
import snr.keikopos.ui2.components.ErpAdaptiveDataCollection
import snr.keikopos.ui2.components.ErpGridColumn

class ErpAdaptiveDataCollectionTest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
    }

    @Test
    fun theGridPagesSelectsARowAndReportsTheSortColumn() {
        // Codes B01 to B60 with prices of 500 times the index; B55 costs 55 × 500 = 27500, a row
        // that appears only on page 2.
        val barang = (1..60).map { "B%02d".format(it) to it * 500.0 }
        var dipilih by mutableStateOf<String?>(null)
        var urut: String? = null
        rule.setContent {
            ErpAdaptiveDataCollection(
                items = barang,
                keySelector = { it.first },
                columns = listOf(
                    ErpGridColumn("kode", "KODE", 1f, value = { b: Pair<String, Double> -> b.first }),
                    ErpGridColumn("harga", "HARGA", 1f, isNumeric = true, value = { b: Pair<String, Double> -> "%.0f".format(b.second) }),
                ),
                selectedKey = dipilih,
                onSelectItem = { dipilih = it.first },
                sortKey = "kode",
                onSortChange = { urut = it },
                mobileCardTitle = { it.first },
                mobileCardSubtitle = { "" },
                mobileCardRightPrimary = { "" },
                paksaDesktop = true,
            )
        }
        // Fifty rows per page: 60 rows give page 1 with rows 1–50 and page 2 with rows 51–60.
        rule.onNodeWithText("Menampilkan 1–50 dari 60 · Hal 1/2").assertExists()
        rule.onNodeWithText("▶").performClick()
        rule.onNodeWithText("Menampilkan 51–60 dari 60 · Hal 2/2").assertExists()
        rule.onNodeWithText("27500").assertExists()
        rule.onNodeWithText("B55").performClick()
        assertEquals("B55", dipilih)
        // The active sort column kode shows an ascending arrow; clicking the HARGA header passes
        // harga to onSortChange.
        rule.onNodeWithText("KODE ▲").assertExists()
        rule.onNodeWithText("HARGA").performClick()
        assertEquals("harga", urut)
    }
}
