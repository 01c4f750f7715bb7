/*
 * Follows a customer's and a supplier's balance, the owed sum kurangBayar and saldo. On the PC
 * database they move through sales, returns, receipts, voids and edits run by the view models and
 * ReturController. The last test instead pushes rows to a tenant database on the test server over
 * HTTP with mintaUji. Each instance gets its own tenant and the master login, and PrinterBerkas is
 * registered and set as the printer so onSimpanDanCetak can complete. PC tests run the view models
 * on a scope whose Job is a child of runBlocking's, and tunggu drains that scope after every step.
 */
package snr.keikopos.feature.transaksi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BeliDetailEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.db.maintenance.bacaBarisSinkron
import snr.keikopos.feature.master.masukMasterUji
import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangViewModel
import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.feature.transaksi.penjualan.deleteHistory
import snr.keikopos.feature.transaksi.penjualan.editHistory
import snr.keikopos.feature.transaksi.penjualan.konfirmasiVoid
import snr.keikopos.feature.transaksi.penjualan.muatRiwayat
import snr.keikopos.feature.transaksi.retur.ReturController
import snr.keikopos.hardware.PrinterBerkas
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.server.mintaUji
import snr.keikopos.server.tenantDbUji
import snr.keikopos.server.tenantUji
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.siapkanFolderUji

/** The customer's and supplier's balances follow their invoices: on the PC and over the sync. */
class SaldoPihakTest {
    init {
        siapkanFolderUji()
        AppSettingService().tenantAktif = "uji-${System.nanoTime()}@toko.id"
        masukMasterUji()
        PrinterBerkas.daftarkan()
        AppSettingService().printerName = PrinterBerkas.NAMA
    }

    private val db get() = DatabaseHelper.getDatabase()
    /**
     * Reads C0001 as [kurangBayar, saldo]; the !! fails the test if the customer is missing.
     */
    private suspend fun saldo() = db.customerDao().selectByKode("C0001")!!.let { listOf(it.kurangBayar, it.saldo) }

    @Test
    fun aCreditSaleRaisesTheCustomersBalanceUpToItsLimitAndAReturnAReceiptAndAVoidLowerIt() = runBlocking {
        // The added Job parents the view models' coroutines, so tunggu can wait on them and cancel
        // ends them.
        val scope = CoroutineScope(coroutineContext + Job())
        // Joins all active children, then looks again, and returns only when a pass finds none, so
        // jobs started by other jobs are awaited too.
        suspend fun tunggu() { while (true) scope.coroutineContext[Job]!!.children.filter { it.isActive }.toList().ifEmpty { return }.joinAll() }
        BarangRepository().saveBarang(BarangModel("B1", "K1", "Kaos", harga = 17_500.0))
        val ani = CustomerModel("C-1", "C0001", "Ani", limitPiutang = 30_000.0).also { db.customerDao().upsert(it) }
        val vm = PenjualanViewModel(scope).also { tunggu() }
        suspend fun jual(qty: Double, bayar: String) {
            vm.customerKode = "C0001"; vm.tambahBarang(BarangRepository().getVBarangByKode("K1")!!, qty); vm.cashInput = bayar
            vm.onSimpanDanCetak(); tunggu()
        }
        // 2 × 17,500 = 35,000 less 10,000 cash leaves 25,000 owed, within the 30,000 limit.
        jual(2.0, "10000")
        assertEquals(listOf(25_000.0, 25_000.0), saldo())
        jual(1.0, "7500")
        // The second sale would leave 17,500 − 7,500 = 10,000 more owed. Since 25,000 + 10,000
        // exceeds 30,000 it is refused, and only the first sale is in the history.
        assertEquals("Limit piutang Ani terlampaui (saldo 25000.0 + kurang 10000.0 > limit 30000.0)", vm.pesan)

        val nota = db.jualDao().selectRiwayat(0).single()
        // Returning one of the two units sets 17,500 off the invoice: 25,000 − 17,500 = 7,500.
        ReturController("JUAL", scope).apply { noFaktur = nota.noTrx; muatFaktur().join(); qtyRetur[0] = "1"; metode = "POTONG_NOTA"; simpan().join() }
        assertEquals(listOf(7_500.0, 7_500.0), saldo())
        PenerimaanPiutangViewModel(scope).apply {
            // A 2,500 receipt on the one open invoice leaves 5,000.
            muatUlang(); tunggu(); pilihCustomer(ani); faktur = fakturTerbuka.single(); jumlah = "2500"; saveTransaction(); tunggu()
        }
        assertEquals(listOf(5_000.0, 5_000.0), saldo())
        muatRiwayat(vm); tunggu()
        deleteHistory(vm, 0)
        // A void needs the supervisor PIN, password and reason set on the view model before
        // konfirmasiVoid. Here it clears the last 5,000.
        vm.supervisorPin = "admin"; vm.supervisorPassword = "1234"; vm.voidReason = "salah input"
        konfirmasiVoid(vm); tunggu()
        assertEquals(listOf(0.0, 0.0), saldo())
        scope.cancel()
    }

    @Test
    fun anEditedSaleOpensWithItsPaymentAndKeepsWhatAReceiptAndAReturnTookOff() = runBlocking {
        val scope = CoroutineScope(coroutineContext + Job())
        suspend fun tunggu() { while (true) scope.coroutineContext[Job]!!.children.filter { it.isActive }.toList().ifEmpty { return }.joinAll() }
        BarangRepository().saveBarang(BarangModel("B1", "K1", "Kaos", harga = 5_000.0))
        val ani = CustomerModel("C-1", "C0001", "Ani").also { db.customerDao().upsert(it) }
        val vm = PenjualanViewModel(scope).also { tunggu() }
        // 5 × 5,000 = 25,000 with 5,000 cash leaves 20,000 owed. The 8,000 receipt and the 2-unit
        // return of 10,000 then bring it to 2,000.
        vm.customerKode = "C0001"; vm.tambahBarang(BarangRepository().getVBarangByKode("K1")!!, 5.0); vm.cashInput = "5000"
        vm.onSimpanDanCetak(); tunggu()
        val nota = db.jualDao().selectRiwayat(0).single().noTrx
        PenerimaanPiutangViewModel(scope).apply {
            muatUlang(); tunggu(); pilihCustomer(ani); faktur = fakturTerbuka.single(); jumlah = "8000"; saveTransaction(); tunggu()
        }
        ReturController("JUAL", scope).apply { noFaktur = nota; muatFaktur().join(); qtyRetur[0] = "2"; metode = "POTONG_NOTA"; simpan().join() }
        assertEquals(listOf(2_000.0, 2_000.0), saldo())
        muatRiwayat(vm); tunggu()
        editHistory(vm, 0); tunggu()
        // The edit form shows the sale's own 5,000 cash, not the 8,000 receipt.
        assertEquals("5000", vm.cashInput)
        vm.onSimpanDanCetak(); tunggu()
        // Saving the edit unchanged keeps the 2,000, so the receipt and the return are not counted
        // back.
        assertEquals(listOf(2_000.0, 2_000.0), saldo())
        scope.cancel()
    }

    @Test
    fun aPurchaseReturnSetOffAgainstItsInvoiceLowersTheSuppliersDebtAndItsDeleteGivesItBack() = runBlocking {
        db.supplierDao().upsert(SupplierModel("S-1", "S0001", "PT Maju", kurangBayar = 260_000.0, saldo = 260_000.0))
        db.beliDao().upsertHead(BeliHeadModel("BH-PB1", "PB1", "2026-12-01", 260_000.0, 260_000.0, supplier = "S0001", lokasi = "TK"))
        db.beliDao().upsertDetails(listOf(BeliDetailEntity("PB1", "K1", "Kaos", 65.0, 4_000.0, lokasi = "TK", id = "BD1")))
        val c = ReturController("BELI", CoroutineScope(coroutineContext + Job()))
        // 9 of 65 at 4,000 is 36,000 set off: 260,000 − 36,000 = 224,000 on the invoice and on the
        // supplier.
        c.apply { noFaktur = "PB1"; muatFaktur().join(); qtyRetur[0] = "9"; metode = "POTONG_NOTA"; simpan().join() }
        suspend fun hutang() = listOf(db.beliDao().selectHeadByNoTrx("PB1")!!.sisaFaktur) + db.supplierDao().selectByKode("S0001")!!.let { listOf(it.kurangBayar, it.saldo) }
        assertEquals(listOf(224_000.0, 224_000.0, 224_000.0), hutang())
        c.hapus(db.returDao().selectRiwayat("BELI").single()).join()
        // Deleting the return puts the 36,000 back on all three figures.
        assertEquals(listOf(260_000.0, 260_000.0, 260_000.0), hutang())
    }

    @Test
    fun theServerCountsTheCustomersDebtFromItsSalesAndKeepsTheSuppliersPushedDebt() = runBlocking {
        val email = tenantUji()
        val server = tenantDbUji(email)
        server.jualDao().upsertHead(JualHeadEntity("JH-PJ1", "PJ1", "2026-12-01", customer = "C0001", sisaHutang = 110_000.0))
        server.customerDao().upsert(CustomerModel("C-1", "C0001", "Ani", kurangBayar = 110_000.0, saldo = 110_000.0))
        server.supplierDao().upsert(SupplierModel("S-1", "S0001", "PT Maju", kurangBayar = 260_000.0, saldo = 260_000.0))
        // a PC took 110 000 on the invoice and a purchase return off the supplier's debt; it pushes the customer
        // (with the unpaid sum it held before), then the sale, as the sync does
        val versi = System.currentTimeMillis()
        mintaUji("/t/$email/customer", Json.encodeToString(CustomerModel("C-1", "C0001", "Ani", kurangBayar = 110_000.0, rowVersion = versi)))
        // bacaBarisSinkron gives the server's row as JSON fields. sisaHutang 0 and the new
        // rowVersion are laid over it as the PC's paid-off copy.
        val jual = bacaBarisSinkron(server, "JualHead", "id = ?", "JH-PJ1").single() + mapOf("sisaHutang" to JsonPrimitive(0.0), "rowVersion" to JsonPrimitive(versi))
        mintaUji("/t/$email/sync/JualHead", JsonArray(listOf(JsonObject(jual))).toString())
        mintaUji("/t/$email/supplier", Json.encodeToString(SupplierModel("S-1", "S0001", "PT Maju", kurangBayar = 224_000.0, rowVersion = versi)))
        val json = Json { ignoreUnknownKeys = true }
        val c = json.decodeFromString<List<CustomerModel>>(mintaUji("/t/$email/sync/customer?sejak=0").second).single()
        val s = json.decodeFromString<List<SupplierModel>>(mintaUji("/t/$email/sync/supplier?sejak=0").second).single()
        // The customer's pushed 110,000 does not stick: once the sale's sisaHutang of 0 arrives,
        // its debt is counted from sales as 0. The supplier keeps the 224,000 it was pushed, with
        // saldo matching.
        assertEquals(listOf(0.0, 0.0, 224_000.0, 224_000.0), listOf(c.kurangBayar, c.saldo, s.kurangBayar, s.saldo))
    }
}
