/*
 * Seeds a small chart of accounts directly into the database, then shows the expense search inside
 * the app shell. It checks which accounts the search lists and what Enter hands back through
 * onItemClick. The seed runs in runBlocking, so the rows exist before setContent. The screen is
 * awaited with tungguTeks before any assertion.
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
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.models.BiayaModel
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks

class CariBiayaTest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun onlyAccountsUnderExpenseGroupsAreOfferedAndEnterPicksTheSearchedOne() {
        runBlocking {
            val coa = DatabaseHelper.getDatabase().coADao()
            // There are two groups, with categories 5 and 1. Only the accounts reached through
            // group 51 are expected in the list, so the count reads 2 and the cash account is
            // absent.
            coa.upsertGroups(listOf(AkunGroupEntity(51, categoryId = 5), AkunGroupEntity(11, categoryId = 1)))
            coa.upsertHeaders(listOf(AkunHeaderEntity(511, groupId = 51), AkunHeaderEntity(111, groupId = 11)))
            coa.upsertAkun(listOf(
                AkunEntity("5101", 511, "Biaya Listrik"),
                AkunEntity("5102", 511, "Biaya Sewa"),
                AkunEntity("1101", 111, "Kas Toko"),
            ))
        }
        var dipilih: BiayaModel? = null
        rule.setContent { App(LayarUji { CariBiaya(onItemClick = { dipilih = it }) }) }
        rule.tungguTeks("Biaya Sewa")
        rule.onNodeWithText("2 Jenis Biaya").assertExists()
        rule.onNodeWithText("Kas Toko").assertDoesNotExist()
        // hasSetTextAction must match exactly one node here, the search field; a second editable
        // field would make onNode fail.
        val cari = rule.onNode(hasSetTextAction())
        cari.performTextInput("sewa")
        // Waiting for the count to drop to 1 keeps Enter from acting on the unfiltered list.
        rule.tungguTeks("1 Jenis Biaya")
        cari.performKeyInput { pressKey(Key.Enter) }
        // The model carries the account code twice, as the expected value shows.
        assertEquals(BiayaModel("5102", "5102", "Biaya Sewa"), dipilih)
    }
}

