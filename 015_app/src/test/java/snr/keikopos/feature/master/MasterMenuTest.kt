package snr.keikopos.feature.master

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.feature.MainScreen
import snr.keikopos.tungguTeks

/** Each master-data screen opens from the Data section of the main screen after the login. */
class MasterMenuTest {
    @get:Rule
    val rule = AturanUji()

    init {
        masukMasterUji()
    }

    @Test
    fun eachMasterScreenOpensFromTheDataSectionAndGoesBack() {
        rule.setContent { App(MainScreen()) }
        listOf(
            "Customer" to "Customer Baru", "Tipe Customer" to "Nama Tipe", "Supplier" to "Nama Supplier",
            "Barang" to "Harga Jual", "Jenis" to "Jenis Barang", "Lokasi" to "Kode Lokasi", "Biaya" to "Nama Biaya",
            "EDC" to "Nama Bank", "Hak Akses" to "Nama level baru", "Users" to "Nama User",
        ).forEach { (menu, penanda) ->
            rule.tungguTeks("Data")
            rule.onAllNodesWithText("Data").onFirst().performClick()
            rule.tungguTeks(menu)
            rule.onAllNodesWithText(menu).onFirst().performClick()
            rule.tungguTeks(penanda)
            val tutup = if (menu == "Tipe Customer") "Tutup" else "Kembali"
            rule.onAllNodesWithContentDescription(tutup).onFirst().performClick()
            rule.waitUntil(30_000) { rule.onAllNodesWithText(penanda).fetchSemanticsNodes().isEmpty() }
        }
    }
}
