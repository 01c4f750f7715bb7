/*
 * Covers the PPOB price search in two ways. The first test seeds three catalogue rows and a shop
 * setting that limits the sale categories, then narrows by chip and picks a row. The second test
 * calls the matching helpers of KatalogPpob and SaringanJualPpob directly, without any UI.
 */
package snr.keikopos.feature.shared

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.LayarUji
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.SettingTokoEntity
import snr.keikopos.models.MoPulPricelistModel
import snr.keikopos.shared.ppob.KatalogPpob
import snr.keikopos.shared.ppob.SaringanJualPpob
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks

class CariMopulPriceTest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
    }

    @Test
    fun theShopsSaleFilterHidesCategoriesAndAChipNarrowsToOneBeforeTheRowIsPicked() {
        runBlocking {
            val db = DatabaseHelper.getDatabase()
            db.moPulPricelistDao().upsert(listOf(
                MoPulPricelistModel("1", "S10", "Telkomsel 10.000", "TELKOMSEL", "pulsa", 10_500.0, "s10", "TELKOMSEL"),
                MoPulPricelistModel("2", "AX5", "Axis 5 GB (Bali - Nusa Tenggara Zona 1)", "AXIS", "data", 25_000.0, "ax5", "AXIS"),
                MoPulPricelistModel("3", "PLN20", "Token PLN 20.000", "PLN", "pln", 21_000.0, "pln20", "PLN"),
            ))
            // The stored value is upper case with a space after the comma, yet the rows use pulsa
            // and data. The test therefore expects the category match to ignore case and spacing;
            // the pln row is left out, giving 2 of 3.
            db.settingTokoDao().upsert(SettingTokoEntity("ST1", "ppob.saringKategori", "PULSA, DATA"))
        }
        var dipilih: MoPulPricelistModel? = null
        rule.setContent { App(LayarUji { CariMopulPrice(onItemClick = { dipilih = it }) }) }
        rule.tungguTeks("2 Produk")
        rule.onNodeWithText("Saringan jual PPOB aktif: 2 dari 3 produk katalog (Pengaturan → PPOB).").assertExists()
        rule.onNodeWithText("PLN20").assertDoesNotExist()
        // The chip label carries the count of rows in its category. Clicking it leaves only the
        // data row, so the pulsa code disappears.
        rule.onNodeWithText("data (1)").performClick()
        rule.onNodeWithText("S10").assertDoesNotExist()
        rule.onNodeWithText("AX5").performClick()
        assertEquals("AX5", dipilih?.kode)
    }

    @Test
    fun aSearchWantsEveryWordAndTheZoneFilterReadsTheDetails() {
        val axis = MoPulPricelistModel("2", "AX5", "Axis 5 GB (Bali - Nusa Tenggara Zona 1)", "AXIS", "data", 25_000.0, "ax5", "AXIS")
        val tsel = MoPulPricelistModel("1", "S10", "Telkomsel 10.000", "TELKOMSEL", "pulsa", 10_500.0, "s10", "TELKOMSEL")
        // Every word must be found: the doubled space and the capitals still match the row, while
        // jawa is absent from its name and fails.
        assertTrue(KatalogPpob.cocokCari(axis, "axis  BALI"))
        assertFalse(KatalogPpob.cocokCari(axis, "axis jawa"))
        // The price 10_500.0 is expected to be searchable as the plain digits 10500.
        assertTrue(KatalogPpob.cocokCari(tsel, "10500"))
        // A blank category list with the zones jawa and bali keeps only the row whose name
        // mentions Bali.
        assertEquals(listOf(axis), SaringanJualPpob.saring(listOf(axis, tsel), SaringanJualPpob.baca(" ", "jawa,bali")))
    }
}
