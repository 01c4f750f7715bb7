/*
 * Tests the debt-payment and receivable-receipt screens and how each payment changes the balance
 * it pays. The seeded supplier balance, purchase invoice or sales invoice is read back through
 * saldo, sisa or a local lambda. hapusLaluPulihkan then deletes the payment, checks that the
 * balance returns to its old value, restores the payment and checks that it applies again. Amounts
 * above the debt or the invoice remainder are refused by message before a valid amount is saved.
 * The two paging tests share isiRiwayat and ujiRiwayat.
 */
package snr.keikopos.feature.transaksi

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.feature.master.isian
import snr.keikopos.feature.master.ketik
import snr.keikopos.feature.master.klik
import snr.keikopos.feature.master.masukMasterUji
import snr.keikopos.feature.master.tekanEnter
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.PiutangModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks
import snr.sollero.feature.transaksi.pembayaran_hutang.PembayaranHutangFullScreenBinding
import snr.sollero.feature.transaksi.penerimaan_piutang.PenerimaanPiutangFullScreenBinding

/** Debt payments and receivable receipts: each lowers the balance it pays, and a delete gives it back. */
@OptIn(ExperimentalTestApi::class)
class PelunasanTest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
        AppSettingService().tenantAktif = "uji-${System.nanoTime()}@toko.id"
        masukMasterUji()
    }

    private val db get() = DatabaseHelper.getDatabase()
    /**
     * The debt balance of supplier S01; !! fails the test when the supplier is missing.
     */
    private fun saldo() = runBlocking { db.supplierDao().selectByKode("S01") }!!.saldo
    /**
     * What is left unpaid on sales invoice PJ0001.
     */
    private fun sisa() = runBlocking { db.jualDao().selectHeadByNoTrx("PJ0001") }!!.sisaHutang

    /** Deletes the payment shown, checks [kembali], restores it and checks [lagi]. */
    private fun hapusLaluPulihkan(nilai: () -> Double?, kembali: Double, lagi: Double) {
        // Delete and Pulihkan are icons, so they are found by content description, not by text.
        rule.onNodeWithContentDescription("Hapus").performClick()
        rule.tungguTeks("dihapus", substring = true)
        // kembali is the value before the payment; lagi is the value with the payment applied.
        assertEquals(kembali, nilai()!!, 0.0)
        rule.tampilkanYangDihapus()
        rule.onNodeWithContentDescription("Pulihkan").performClick()
        rule.tungguTeks("dipulihkan", substring = true)
        assertEquals(lagi, nilai()!!, 0.0)
    }

    @Test
    fun debtPaymentsArePagedAndFiltered() {
        // HutangModel takes the deleted flag as a Boolean.
        isiRiwayat { i, tgl, ket, hapus -> db.hutangDao().upsert(HutangModel("H$i", "PH$i", tgl, "S01", "Sumber", bayar = 1000.0, keterangan = ket, isDeleted = hapus)) }
        rule.setContent { App(PembayaranHutangFullScreenBinding()) }
        rule.ujiRiwayat { "· $it baris" }
    }

    @Test
    fun aDebtPaymentUpToTheDebtLowersTheSupplierBalanceUntilDeleted() {
        // The opening debt and the current debt are both 500,000.
        runBlocking { db.supplierDao().upsert(SupplierModel("S-1", "S01", "Sumber Makmur", saldoAwal = 500_000.0, saldo = 500_000.0)) }
        rule.setContent { App(PembayaranHutangFullScreenBinding()) }
        rule.klik("Pilih Supplier")
        rule.klik("Sumber Makmur")
        rule.tungguTeks("Saldo hutang: Rp 500.000")
        rule.ketik("Jumlah", "600000")
        rule.klik("Simpan")
        // 600,000 exceeds the 500,000 debt, so nothing is saved.
        rule.tungguTeks("Jumlah melebihi saldo hutang")
        rule.ketik("Jumlah", "200000")
        rule.klik("TRANSFER")
        rule.ketik("Bank", "BCA")
        rule.klik("Simpan")
        // 500,000 - 200,000 = 300,000 is shown as the new debt.
        rule.tungguTeks("Saldo hutang: Rp 300.000")
        val h = runBlocking { db.hutangDao().selectRiwayat() }.single()
        assertEquals(listOf("S01", "TRANSFER", "BCA"), listOf(h.supplier, h.metodeBayar, h.bank))
        // A TRANSFER payment is stored wholly as non-cash.
        assertEquals(listOf(200_000.0, 0.0), listOf(h.nonTunai, h.tunai))
        // Waits for the payment number on the list, so the delete icon is there to click.
        rule.tungguTeks(h.noTrx!!)
        hapusLaluPulihkan(::saldo, 500_000.0, 300_000.0)
    }

    @Test
    fun aDebtPaymentOnAPurchaseInvoiceLowersWhatIsLeftOnItAndTheSupplierDebt() {
        runBlocking {
            db.supplierDao().upsert(SupplierModel("S-1", "S01", "Sumber Makmur", kurangBayar = 50_000.0, saldo = 50_000.0))
            // The supplier owes 50,000, and invoice PB0001 has 50,000 left unpaid.
            db.beliDao().upsertHead(BeliHeadModel("BH-1", "PB0001", "2026-01-05", 50_000.0, 50_000.0, supplier = "S01", namaSupplier = "Sumber Makmur"))
        }
        rule.setContent { App(PembayaranHutangFullScreenBinding()) }
        rule.klik("Pilih Supplier")
        rule.klik("Sumber Makmur")
        rule.klik("Pilih Faktur")
        rule.klik("PB0001")
        rule.tungguTeks("Sisa faktur: Rp 50.000")
        rule.ketik("Jumlah", "20000")
        rule.klik("Simpan")
        rule.tungguTeks("Pembayaran hutang tersimpan")
        val sisaBeli = { runBlocking { db.beliDao().selectHeadByNoTrx("PB0001") }!!.sisaFaktur }
        // 50,000 - 20,000 = 30,000, taken off both the invoice and the supplier debt.
        assertEquals(listOf(30_000.0, 30_000.0), listOf(sisaBeli(), saldo()))
        // The payment is linked to the invoice by its id, not by its number.
        assertEquals("BH-1", runBlocking { db.hutangDao().selectRiwayat() }.single().beliId)
        rule.tungguTeks("Rp 30.000")
        // Here the check follows the invoice remainder rather than the supplier balance.
        hapusLaluPulihkan(sisaBeli, 50_000.0, 30_000.0)
    }

    @Test
    fun receiptsArePagedAndFiltered() {
        isiRiwayat { i, tgl, ket, hapus -> db.piutangDao().upsert(PiutangModel("P$i", "PP$i", tgl, "C01", "Budi", bayar = 1000.0, keterangan = ket, isDeleted = hapus)) }
        rule.setContent { App(PenerimaanPiutangFullScreenBinding()) }
        rule.ujiRiwayat { "· $it baris" }
    }

    @Test
    fun aReceiptOnAnInvoiceIsTypedWithTheKeysAndLowersWhatIsLeftOnItUntilDeleted() {
        runBlocking {
            db.customerDao().upsert(CustomerModel("C-1", "C01", "Budi"))
            db.jualDao().upsertHead(JualHeadEntity("JH-1", "PJ0001", "2026-01-05 10:00:00", customer = "C01", namaCustomer = "Budi", grandTotal = 100_000.0, sisaHutang = 100_000.0))
        }
        rule.setContent { App(PenerimaanPiutangFullScreenBinding()) }
        // F5 on the focused customer field opens the customer picker.
        rule.isian("Customer (F5)").run { requestFocus(); performKeyInput { pressKey(Key.F5) } }
        rule.klik("Budi")
        // Enter on the invoice field lists the customer's invoices.
        rule.isian("Faktur Penjualan (Enter)").tekanEnter()
        rule.klik("PJ0001")
        rule.tungguTeks("Sisa faktur: Rp 100.000")
        rule.ketik("Jumlah", "150000")
        rule.klik("Simpan")
        // 150,000 exceeds the 100,000 left on the invoice, so it is refused.
        rule.tungguTeks("Jumlah melebihi sisa faktur")
        rule.ketik("Jumlah", "30000")
        rule.isian("Jumlah").tekanEnter()
        rule.ketik("Keterangan", "Cicilan")
        // Enter on the note field saves.
        rule.isian("Keterangan").tekanEnter()
        rule.tungguTeks("Penerimaan piutang tersimpan")
        // 100,000 - 30,000 = 70,000 left on the invoice.
        assertEquals(70_000.0, sisa(), 0.0)
        assertEquals("JH-1", runBlocking { db.piutangDao().selectRiwayat() }.single().jualId)
        rule.tungguTeks("Rp 70.000")
        hapusLaluPulihkan(::sisa, 100_000.0, 70_000.0)
    }
}
