/*
 * Drives RekananScreen through MasterFullScreenBinding for a fresh tenant. It creates a partner
 * through the form and checks its name and process in rekananDao. It then deletes the partner from
 * its detail and checks that the row stays in the table as unsynced with isDeleted = 1.
 */
package snr.keikopos.feature.produksi

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.master.MasterFullScreenBinding
import snr.keikopos.feature.master.ketik
import snr.keikopos.feature.master.klik
import snr.keikopos.feature.master.masukMasterUji
import snr.keikopos.feature.produksi.ui2.RekananScreen
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks

/** The partner workspace over the partner table. */
class RekananTest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
        AppSettingService().tenantAktif = "uji-${System.nanoTime()}@toko.id"
        masukMasterUji()
    }

    @Test
    fun aPartnerIsSavedAndDeleted() {
        val dao = DatabaseHelper.getDatabase().rekananDao()
        rule.setContent { App(MasterFullScreenBinding("rekanan") { RekananScreen(it) }) }
        rule.klik("+ Rekanan Baru")
        rule.ketik("Nama Rekanan", "Konveksi Maju")
        rule.ketik("Jenis Proses", "Jahit")
        rule.klik("Simpan")
        // The counter reads shown/total, so 1/1 confirms the save reached the list.
        rule.tungguTeks("1/1 Rekanan")
        assertEquals(listOf("Konveksi Maju" to "Jahit"), runBlocking { dao.selectAllList() }.map { it.nama to it.jenisProses })
        rule.klik("Konveksi Maju")
        rule.klik("Hapus")
        rule.klik("HAPUS")
        rule.tungguTeks("0/0 Rekanan")
        // The list counter drops to 0/0, but the single unsynced row can still be fetched by its
        // id with the deleted flag set.
        assertEquals(1, runBlocking { dao.selectById(dao.selectUnsynced().single().id) }!!.isDeleted)
    }
}
