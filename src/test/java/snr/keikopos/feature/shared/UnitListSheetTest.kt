/*
 * Exercises UnitListSheet in multi-select mode over three units of one item. The first test uses a
 * sale price checked against a floor; the second uses a consignment price per unit of measure.
 * Results come back through onMultiSelectWithHarga and onMultiSelectWithSerah, which the tests
 * capture in local variables.
 */
package snr.keikopos.feature.shared

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.LayarUji
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks

class UnitListSheetTest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
    }

    /**
     * The stocks 25, 30 and 45 feed the total quantity shown in the second test.
     */
    private val unit = listOf(
        BarangUnitEntity("U1", "KAIN", kodeProduksi = "KP-1", stok = 25.0),
        BarangUnitEntity("U2", "KAIN", kodeProduksi = "KP-2", stok = 30.0),
        BarangUnitEntity("U3", "KAIN", kodeProduksi = "KP-3", stok = 45.0),
    )

    @Test
    fun aPriceBelowTheLowestIsRefusedAndTheCheckedUnitsGoToTheCartAtTheTypedPrice() {
        var keranjang: List<Pair<BarangUnitEntity, Double>>? = null
        var tutup = false
        rule.setContent {
            App(LayarUji {
                UnitListSheet(
                    visible = true, onDismiss = { tutup = true }, unitList = unit, onSelect = {}, multiSelect = true,
                    showHargaInput = true, onMultiSelectWithHarga = { keranjang = it }, barangHarga = 12_000.0, lowestHarga = 10_000.0,
                )
            })
        }
        rule.tungguTeks("Kode Produksi : KP-1")
        rule.onNodeWithText("Kode Produksi : KP-1").performClick()
        rule.onNodeWithText("Kode Produksi : KP-2").performClick()
        rule.onNodeWithText("2 / 3 dipilih").assertExists()
        // 9000 is below lowestHarga of 10,000, so adding is refused with the message and the
        // callback is not called.
        rule.onNodeWithText("Harga Jual / Unit").performTextReplacement("9000")
        rule.onNodeWithText("TAMBAH 2 UNIT KE CART").performClick()
        rule.onNodeWithText("Harga tidak boleh di bawah harga terendah (Rp 10.000)").assertExists()
        assertNull(keranjang)

        rule.onNodeWithText("Harga Jual / Unit").performTextReplacement("11000")
        rule.onNodeWithText("TAMBAH 2 UNIT KE CART").performClick()
        // Both checked units take the typed 11,000, in list order, and the sheet closes through
        // onDismiss.
        assertEquals(listOf("U1" to 11_000.0, "U2" to 11_000.0), keranjang?.map { it.first.id to it.second })
        assertEquals(true, tutup)
    }

    @Test
    fun selectAllTakesTheFilteredUnitsAndTheConsignmentPriceGoesPerUnitOfMeasure() {
        var serah: Pair<List<String>, Double>? = null
        rule.setContent {
            App(LayarUji {
                UnitListSheet(
                    visible = true, onDismiss = {}, unitList = unit, onSelect = {}, multiSelect = true,
                    serahInput = true, serahSatuan = "meter", onMultiSelectWithSerah = { u, h -> serah = u.map { it.id } to h },
                )
            })
        }
        rule.tungguTeks("Kode Produksi : KP-3")
        rule.onNodeWithText("Kode Produksi : KP-3").performClick()
        // one unit checked outside the filter does not make the one filtered unit count as chosen
        rule.onNodeWithText("Cari (barcode / nama / kode produksi)").performTextInput("KP-1")
        // With KP-3 already checked and the filter showing only KP-1, select all adds U1 and keeps
        // U3.
        rule.onNodeWithText("Pilih Semua").performClick()
        // 25 for U1 plus 45 for U3 gives 70 meters.
        rule.onNodeWithText("Total: 2 unit • 70 meter").assertExists()
        rule.onNodeWithText("Harga Serah / meter").performTextInput("1500")
        // 70 meters at 1,500 per meter gives 105,000.
        rule.onNodeWithText("Nilai serah: Rp 105.000").assertExists()
        rule.onNodeWithText("TAMBAH 2 UNIT KE CART").performClick()
        assertEquals(listOf("U1", "U3") to 1_500.0, serah)
    }
}
