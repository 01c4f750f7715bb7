/*
 * Runs the server's endpoints over local HTTP with mintaUji and checks both the replies and the
 * rows in the tenant's database. Each instance makes its own tenant with tenantUji and opens that
 * tenant's database, so tests seed rows there directly and then call the endpoints that read or
 * change them. The tests cover customer and supplier pushes with version and code checks, the
 * token-guarded catalogue page and oversell list, back-office stock counts and sales, and the
 * trail of pushes.
 */
package snr.keikopos.server

import androidx.room.useReaderConnection
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import snr.keikopos.db.dao.BarisDitolak
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.db.entities.ProductionResultEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.models.JejakPushModel
import snr.keikopos.models.OversellModel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.KatalogHalamanRequest
import snr.keikopos.models.KatalogHalamanResponse
import snr.keikopos.models.SupplierModel

/** The server's jobs, each over HTTP on this machine. */
class SyncServerTest {
    private val json = Json { ignoreUnknownKeys = true }
    private val email = tenantUji()
    private val db = tenantDbUji(email)

    /**
     * Pulls every row of a table since version 0 and decodes it as customers, so it is only used
     * on the customer table.
     */
    private fun tarik(tabel: String) = json.decodeFromString<List<CustomerModel>>(mintaUji("/t/$email/sync/$tabel?sejak=0").second)

    @Test
    fun customerPushesRefuseStaleRowsAndTakenCodesInOneReportAndMergeBalances() {
        val ani = CustomerModel("C1", "C0001", "Ani", kurangBayar = 100.0)
        // A single push answers one accepted and none refused.
        assertEquals(BatchPushResponse(1, emptyList()), json.decodeFromString<BatchPushResponse>(mintaUji("/t/$email/customer", json.encodeToString(ani)).second))
        val versi = tarik("customer").single().rowVersion

        // The first row carries a version one behind the server's, the second takes C0001 in lower
        // case under another id, and the third is new.
        val batch = listOf(ani.copy(nama = "Ani lama", rowVersion = versi - 1), CustomerModel("C2", "c0001", "Budi"), CustomerModel("C3", "C0003", "Cici"))
        val jawab = json.decodeFromString<BatchPushResponse>(mintaUji("/t/$email/customer-batch", json.encodeToString(batch)).second)
        assertEquals(1, jawab.diterima)
        // Both refusals come back in one report, the code clash C2 before the old C1. Neither
        // changes the stored rows, while C3 is added.
        assertEquals(listOf("C2", "C1"), jawab.ditolak.map(BarisDitolak::id))
        assertEquals(mapOf("C1" to "Ani", "C3" to "Cici"), tarik("customer").associate { it.id to it.nama })

        // an edit from the row's version: the unpaid sum from the server's sales, the payment taken, the balance counted again
        runBlocking { db.jualDao().upsertHead(JualHeadEntity("J1", "J1", "2026-01-01", customer = "C0001", sisaHutang = 100.0)) }
        // This push is at the current version. The server replaces its 40 with the 100 owed on J1,
        // keeps the 30 paid, sets saldo to 100 − 30 = 70 and marks the row synced.
        mintaUji("/t/$email/customer", json.encodeToString(ani.copy(nama = "Ani B", kurangBayar = 40.0, bayar = 30.0, rowVersion = versi)))
        val c1 = tarik("customer").single { it.id == "C1" }
        assertEquals(listOf(100.0, 30.0, 70.0, 1.0), listOf(c1.kurangBayar, c1.bayar, c1.saldo, c1.isSynced.toDouble()))
        // A tenant that does not exist gives 404.
        assertEquals(404, mintaUji("/t/orang-lain@toko.id/customer", json.encodeToString(ani)).first)

        // a deleted row pushed under the code of a live row takes that row's id, not its deletion
        runBlocking { db.customerDao().upsert(CustomerModel("C4", "C0004", "Dedi")) }
        mintaUji("/t/$email/customer-batch", json.encodeToString(listOf(CustomerModel("C5", "C0004", "Dedi", isDeleted = 1))))
        assertEquals(0, tarik("customer").single { it.id == "C4" }.isDeleted)
    }

    @Test
    fun supplierPushStoresTheRowUnderTheServersVersion() {
        val jawab = mintaUji("/t/$email/supplier", json.encodeToString(SupplierModel("S1", "S0001", "Sumber Jaya")))
        assertEquals(BatchPushResponse(1, emptyList()), json.decodeFromString<BatchPushResponse>(jawab.second))
        val s = json.decodeFromString<List<SupplierModel>>(mintaUji("/t/$email/sync/supplier?sejak=0").second).single()
        // The pushed row had no version, and the server sets one above 0.
        assertTrue(s.rowVersion > 0)
        assertEquals("Sumber Jaya", s.nama)
    }

    @Test
    fun cataloguePagesNeedTheTenantsToken() {
        runBlocking {
            db.barangDao().upsert(listOf(BarangEntity("B1", "K01", "Kopi Susu", tipeProduk = "MINUMAN"), BarangEntity("B2", "K02", "Teh Manis", tipeProduk = "MINUMAN")))
            db.stockDao().upsert(StockEntity("K01_TK", "K01", "TK", stok = 7.0))
        }
        val badan = json.encodeToString(KatalogHalamanRequest("kopi", "", 20, 0))
        // Both a missing and a wrong token give 401, while the call without a token argument
        // succeeds.
        assertEquals(401, mintaUji("/t/$email/katalog-halaman", badan, token = null).first)
        assertEquals(401, mintaUji("/t/$email/katalog-halaman", badan, token = "salah").first)
        val halaman = json.decodeFromString<KatalogHalamanResponse>(mintaUji("/t/$email/katalog-halaman", badan).second)
        // Only K01 matches kopi, with its 7 in stock.
        assertEquals(1L, halaman.total)
        assertEquals(listOf("K01"), halaman.items.map { it.kode })
        assertEquals(listOf(7.0), halaman.stok.map { it.stok })
        // The type list holds MINUMAN a single time although both items carry it.
        assertEquals(listOf("MINUMAN"), halaman.tipeProduk)
    }

    @Test
    fun backOfficeStockCountFindsTheStockRowOfItsLocationAndCorrectsItsCount() = runBlocking {
        db.barangDao().upsert(BarangEntity("B1", "K01", "Kopi"))
        db.stockDao().upsert(StockEntity("K01_GD", "K01", "GD", stok = 10.0, hpp = 500.0))
        val opname = """{"email":"$email","kodeBarang":"K01","stokFisik":7,"lokasi":"GD"}"""
        // 10 in stock and 7 counted gives a difference of −3, valued at −3 × 500 hpp = −1,500.
        assertEquals(200 to """{"sukses":true,"pesan":"Opname tersimpan (selisih -3.0)"}""", mintaUji("/backoffice/opname", opname))
        // The StockOpname row's id and value are read straight from the database, so the
        // correction below can name the row.
        val (id, nilai) = db.useReaderConnection { c ->
            c.usePrepared("SELECT id, nilaiSelisih FROM StockOpname") { s -> s.step(); s.getText(0) to s.getDouble(1) }
        }
        assertEquals(-1500.0, nilai, 0.0)
        // a correction counts against the stock before the first count: 10, so 8 is a difference of -2
        mintaUji("/backoffice/opname", opname.replace("\"stokFisik\":7", "\"id\":\"$id\",\"stokFisik\":8"))
        assertEquals(8.0, db.stockDao().selectByKodeDanLokasi("K01", "GD")!!.stok, 0.0)
        assertEquals(-2.0, db.stockOpnameDao().selectById(id)!!.selisih!!, 0.0)
        // There is no K01 stock row at TK, so the count is refused with 404.
        assertEquals(404, mintaUji("/backoffice/opname", opname.replace("GD", "TK")).first)
    }

    @Test
    fun backOfficeSaleMovesStockAndDebtAndAnEditCountsTheOldCustomerAgain() = runBlocking {
        db.barangDao().upsert(BarangEntity("B1", "K01", "Kopi", harga = 10000.0, hpp = 6000.0))
        db.stockDao().upsert(StockEntity("K01_TK", "K01", "TK", stok = 10.0))
        db.customerDao().upsert(CustomerModel("C1", "C0001", "Ani"))
        db.customerDao().upsert(CustomerModel("C2", "C0002", "Budi"))
        val nota = """{"noTrx":"BO1","kodeCustomer":"C0001","namaCustomer":"Ani","cashInput":5000,"items":[{"kodeBarang":"K01","unitQty":2,"unitHarga":10000}]}"""
        // 2 × 10,000 = 20,000 with 5,000 cash leaves 15,000 on Ani and takes stock from 10 to 8.
        assertEquals(200, mintaUji("/t/$email/backoffice/penjualan", nota).first)
        assertEquals(8.0, db.stockDao().selectByKodeDanLokasi("K01", "TK")!!.stok, 0.0)
        assertEquals(15000.0, db.customerDao().selectByKode("C0001")!!.saldo!!, 0.0)

        // the sale moved to another customer: its debt leaves the first one, the stock stays taken once
        val edit = nota.replace("\"noTrx\":\"BO1\"", "\"noTrx\":\"BO1\",\"editNoTrx\":\"BO1\"").replace("C0001", "C0002").replace("Ani", "Budi")
        // editNoTrx names the sale being replaced.
        assertEquals(200, mintaUji("/t/$email/backoffice/penjualan", edit).first)
        assertEquals(listOf(0.0, 15000.0), listOf("C0001", "C0002").map { db.customerDao().selectByKode(it)!!.saldo })
        assertEquals(8.0, db.stockDao().selectByKodeDanLokasi("K01", "TK")!!.stok, 0.0)

        val tanpaSo = mintaUji("/t/$email/backoffice/penjualan", nota.replace("BO1", "BO2").replace("{\"noTrx\"", "{\"sourceNoOrder\":\"SO-X\",\"noTrx\""))
        // A sale that names a Sales Order that is not available is refused with 422, and nothing
        // is saved.
        assertEquals(422 to """{"sukses":false,"pesan":"Sales Order SO-X tidak tersedia / sudah diproses"}""", tanpaSo)
        assertEquals(null, db.jualDao().selectHeadByNoTrx("BO2"))

        // a PKP store's PPN is 11 % of the taxable lines after their discount, taken off once
        db.perusahaanDao().upsert(PerusahaanEntity("P1", pkp = 1))
        mintaUji("/t/$email/backoffice/penjualan", nota.replace("BO1", "BO3").replace("\"unitHarga\":10000", "\"unitHarga\":10000,\"discount\":1000,\"bkp\":1"))
        // The base 18,000 is 2 × (10,000 − 1,000), and 1,980 is its PPN.
        assertEquals(listOf(18000.0, 1980.0), db.jualDao().selectHeadByNoTrx("BO3")!!.let { listOf(it.dpp, it.ppn) })

        // a note paid by giro keeps one giro however often it is saved
        val giro = nota.replace("BO1", "BO4").replace("{\"noTrx\"", "{\"metode\":\"bg\",\"noBG\":\"G1\",\"cardInput\":15000,\"noTrx\"")
        // Method bg with noBG G1 makes the 15,000 card input a giro. The second call saves the
        // same note again as an edit.
        mintaUji("/t/$email/backoffice/penjualan", giro)
        mintaUji("/t/$email/backoffice/penjualan", giro.replace("\"noTrx\":\"BO4\"", "\"noTrx\":\"BO4\",\"editNoTrx\":\"BO4\""))
        assertEquals(listOf(15000.0), db.bilyetGiroDao().selectRiwayat().map { it.nominal })
    }

    @Test
    fun oversellListsTheSaleThatTookStockBelowZeroAndTheTrailListsThePush() = runBlocking {
        // K01 starts with 2. J1 sells 1 and the SPK result adds 1, so 2 are left when J2 sells 3.
        db.stockDao().upsert(StockEntity("K01_TK", "K01", "TK", awal = 2.0))
        db.jualDao().upsertHead(JualHeadEntity("J1", "J1", "2026-01-01 10:00:00", kasir = "ani"))
        db.jualDao().upsertHead(JualHeadEntity("J2", "J2", "2026-01-02 10:00:00", kasir = "budi"))
        db.jualDao().upsertDetails(listOf(JualDetailEntity("J1", "K01", "Kopi", qty = 1.0, id = "D1")))
        // the qty an SPK made counts as received
        db.productionResultDao().upsert(ProductionResultEntity("R1", "SPK-1", "K01", 1.0, tanggal = "2026-01-02"))
        // J2's line arrives through the sync push, which is also what the trail records.
        mintaUji("/t/$email/sync/JualDetail", """[{"id":"D2","noTrx":"J2","kodeBarang":"K01","namaBarang":"Kopi","qty":3,"satuan":"PCS","lokasi":"TK","isDeleted":0,"urutan":0,"hpp":0,"total":0}]""")
        assertEquals(401, mintaUji("/t/$email/oversell?batas=10", token = null).first)
        val o = json.decodeFromString<List<OversellModel>>(mintaUji("/t/$email/oversell?batas=10").second).single()
        // The oversell names J2 by budi: 3 PCS taken from 2 leaves −1.
        assertEquals(listOf<Any?>("K01", "J2", "budi", 3.0, "PCS", 2.0, -1.0), listOf(o.idKantor, o.trxId, o.userName, o.qty, o.satuan, o.stokSebelum, o.stokSesudah))
        val j = json.decodeFromString<List<JejakPushModel>>(mintaUji("/t/$email/jejak-push?batas=10").second).single()
        // The trail shows one push of one JualDetail row, from the local address.
        assertEquals(listOf<Any>("JualDetail", 1, "127.0.0.1"), listOf(j.tabel, j.jumlah, j.perangkat))
    }
}
