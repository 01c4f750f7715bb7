/*
 * Builds real .xlsx files with Apache POI, parses them with bacaImportExcel and writes them
 * through ImportExecutor. It then reads the DAOs to check items, stock, suppliers, customer-type
 * prices and variants. The UI is opened only to reach the import screen; the imports themselves
 * run in runBlocking on the test thread. Setup gives each run its own tenant and logs in an
 * administrator holding the ExportImport right.
 */
package snr.keikopos.feature.tools

import kotlinx.coroutines.runBlocking
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.masukPengguna
import snr.keikopos.feature.master.klik
import snr.keikopos.feature.master.masukMasterUji
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks
import java.io.File

/** Tools → Import Excel: items, their stock and suppliers from an .xlsx; customer types only when that option is on. */
class ImportExcelTest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
        // The nanoTime suffix makes the tenant name new on every run.
        AppSettingService().tenantAktif = "uji-${System.nanoTime()}@toko.id"
        masukMasterUji()
        runBlocking {
            DatabaseHelper.getDatabase().hakAksesDao().upsert(listOf(HakAksesEntity("H-ADMIN", "ADMIN", "ExportImport")))
            // masukPengguna returns null on success; any other result aborts setup.
            check(masukPengguna(SessionManager.getInstance(), "Admin", "1234", false) == null)
        }
    }

    /**
     * Writes each vararg list as one row of sheet Barang in a temporary file and returns the
     * file's path. Numbers become numeric cells as doubles; everything else becomes text.
     */
    private fun xlsx(vararg baris: List<Any>): String {
        val f = File.createTempFile("import", ".xlsx")
        XSSFWorkbook().use { wb ->
            val sheet = wb.createSheet("Barang")
            baris.forEachIndexed { i, sel ->
                val r = sheet.createRow(i)
                sel.forEachIndexed { j, v -> if (v is Number) r.createCell(j).setCellValue(v.toDouble()) else r.createCell(j).setCellValue(v.toString()) }
            }
            f.outputStream().use { wb.write(it) }
        }
        return f.path
    }

    @Test
    fun itemsAndSuppliersAreImportedAndCustomerTypesOnlyWithTheirOption() {
        rule.setContent { App(MainScreen()) }
        rule.klik("Tools")
        rule.klik("Import Excel")
        rule.tungguTeks("Pilih File")
        // The last header names a price column; with the option on, the test expects a customer
        // type named Grosir Impor to come from it.
        val kepala = listOf("Kode", "Nama", "Jenis", "Satuan", "HPP", "Harga", "Stok", "Lokasi", "Supplier", "Harga Grosir Impor")
        val db = DatabaseHelper.getDatabase()
        runBlocking {
            val tanpaTipe = bacaImportExcel(xlsx(kepala, listOf("IMP-1", "Kopi Impor", "MINUMAN", "PCS", 2500, 4000, 10, "TOKO", "PT Impor Jaya", 3500)))
            ImportExecutor.executeImport(tanpaTipe, ImportOptions(autoTambahCustomerType = false))
            assertEquals("Kopi Impor", db.barangDao().selectAllVBarang().single { it.kode == "IMP-1" }.nama)
            assertEquals(10.0, db.stockDao().selectAll().single { it.kode == "IMP-1" }.stok, 0.0)
            val sup = db.supplierDao().selectAllList().single { it.nama == "PT Impor Jaya" }
            // The item points at its supplier by the supplier's code, not its name.
            assertEquals(sup.kode, db.barangDao().selectByKode("IMP-1")?.supplier)
            assertNull(db.customerTypeDao().selectAllList().find { it.nama == "Grosir Impor" })

            // Called with the default options, which are expected to add the customer type and the
            // item's price of 1,800 for it.
            ImportExecutor.executeImport(bacaImportExcel(xlsx(kepala, listOf("IMP-2", "Teh Impor", "MINUMAN", "PCS", 1000, 2000, 5, "TOKO", "PT Impor Jaya", 1800))))
            val tipe = db.customerTypeDao().selectAllList().single { it.nama == "Grosir Impor" }
            assertEquals(1800.0, db.barangHargaCustomerDao().selectByKodeBarang("IMP-2").single { it.customerTypeId == tipe.id }.harga, 0.0)
            // A second file naming the same supplier reuses that supplier rather than adding
            // another.
            assertEquals(1, db.supplierDao().selectAllList().count { it.nama == "PT Impor Jaya" })

            // an item with variants imported again keeps one row a variant
            val kepalaVarian = listOf("Kode", "Nama", "Jenis", "Satuan", "HPP", "Harga", "Stok", "Nama Induk", "Tipe")
            val varian = xlsx(kepalaVarian, listOf("IMP-3", "Kaos Merah", "BAJU", "PCS", 20000, 35000, 3, "Kaos", "Merah"),
                listOf("IMP-3", "Kaos Biru", "BAJU", "PCS", 20000, 35000, 2, "Kaos", "Biru"))
            // Importing the same two rows twice must leave exactly two variant values, sorted here
            // for a stable comparison.
            repeat(2) { ImportExecutor.executeImport(bacaImportExcel(varian)) }
            assertEquals(listOf("Biru", "Merah"), db.barangVarianDao().selectAll().filter { it.kodeBarang == "IMP-3" }.mapNotNull { it.nilai1 }.sorted())
        }
    }
}
