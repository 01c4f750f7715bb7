/*
 * Tests the courier screen against the courier and courier-payment tables, and tests the functions
 * that build its ledger. buka seeds one courier, JNE, with any payments given, opens the screen
 * and waits for the name, so later clicks find a loaded list. Screen tests act by label and then
 * read rows back through the DAOs. The last test calls susunRiwayatExpedisi,
 * ringkasRiwayatExpedisi and labelSaldoBertanda directly with no screen. Balances are signed:
 * payments push them up, purchases push them down, and a negative balance is debt owed to the
 * courier.
 */
package snr.keikopos.feature.transaksi

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.db.entities.HutangExpedisiEntity
import snr.keikopos.feature.master.ketik
import snr.keikopos.feature.master.klik
import snr.keikopos.feature.master.masukMasterUji
import snr.keikopos.feature.transaksi.expedisi.DebetExpedisi
import snr.keikopos.feature.transaksi.expedisi.ExpedisiFullScreenBinding
import snr.keikopos.feature.transaksi.expedisi.KreditExpedisi
import snr.keikopos.feature.transaksi.expedisi.labelSaldoBertanda
import snr.keikopos.feature.transaksi.expedisi.ringkasRiwayatExpedisi
import snr.keikopos.feature.transaksi.expedisi.susunRiwayatExpedisi
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks

/** The courier screen through its state to the database, and the ledger rule. */
class ExpedisiTest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
        AppSettingService().tenantAktif = "uji-${System.nanoTime()}@toko.id"
        masukMasterUji()
    }

    private val db get() = DatabaseHelper.getDatabase()

    private fun buka(vararg bayar: HutangExpedisiEntity) {
        // Both upserts run inside one runBlocking, so the rows are stored before the screen reads
        // them.
        runBlocking { db.expedisiDao().upsert(ExpedisiEntity("E1", "JNE")); bayar.forEach { db.hutangExpedisiDao().upsert(it) } }
        rule.setContent { App(ExpedisiFullScreenBinding()) }
        rule.tungguTeks("JNE")
    }

    @Test
    fun aNewCourierIsSavedAndATakenNameIsRefused() {
        buka()
        rule.klik("Tambah Expedisi")
        // The trailing space is trimmed on save, so the stored names end up as JNE and TIKI.
        rule.ketik("Nama", "TIKI ")
        rule.klik("Simpan")
        rule.tungguTeks("TIKI")
        rule.klik("Tambah Expedisi")
        rule.ketik("Nama", "JNE")
        rule.klik("Simpan")
        // A name already taken is refused with this message, and no second JNE row is written, as
        // the name list below checks.
        rule.tungguTeks("Expedisi \"JNE\" sudah terdaftar.")
        assertEquals(listOf("JNE", "TIKI"), runBlocking { db.expedisiDao().selectAll() }.map { it.nama })
    }

    @Test
    fun aPaymentIsStoredWithItsPph23AndRaisesTheBalance() {
        buka()
        rule.klik("Bayar")
        rule.ketik("Jumlah Bayar", "100000")
        rule.ketik("Tarif PPh 23 (%)", "2")
        rule.klik("TRANSFER")
        // 2% of 100,000 is 2,000 withheld, and TRANSFER puts the net 98,000 under Bank, with cash
        // and giro at 0.
        rule.tungguTeks("PPh 23 2.000 · Neto: Tunai 0, Bank 98.000, BG 0")
        rule.klik("Simpan")
        // The balance rises by the gross 100,000, not by the 98,000 net.
        rule.tungguTeks("Saldo: Lebih bayar Rp 100.000")
        val b = runBlocking { db.hutangExpedisiDao().selectAll() }.single()
        assertEquals(listOf("E1", "TRANSFER"), listOf(b.expedisiId, b.metodeBayar))
        // The gross amount, the tax withheld and the rate are each stored on the payment.
        assertEquals(listOf(100_000.0, 2_000.0, 2.0), listOf(b.jumlah, b.pphDipotong, b.ratePphPersen))
    }

    @Test
    fun theLedgerRunsItsBalanceOverThePayments() {
        // Two payments, 100,000 and then 50,000; the second carries a reference number and leaves
        // the method at its default.
        buka(HutangExpedisiEntity("H1", "E1", "2026-01-01", 100_000.0), HutangExpedisiEntity("H2", "E1", "2026-01-05", 50_000.0, noReferensi = "R2"))
        rule.klik("Riwayat")
        // The running balance after each row: 100,000, then 100,000 + 50,000 = 150,000.
        rule.tungguTeks("Saldo 100.000", substring = true)
        rule.tungguTeks("Saldo 150.000", substring = true)
        rule.tungguTeks("Lebih bayar Rp 150.000", substring = true)
        // The ledger row's text carries the payment method and the reference.
        rule.tungguTeks("Pembayaran (TUNAI) — REF R2", substring = true)
    }

    @Test
    fun aConfirmedDeleteIsSoftAndIsRestored() {
        buka()
        rule.klik("Hapus")
        rule.klik("Ya")
        rule.tungguTeks("DELETED")
        assertEquals(1, runBlocking { db.expedisiDao().selectAll() }.single().isDeleted)
        rule.klik("Pulihkan")
        rule.klik("Ya")
        rule.tungguTeks("Hapus")
        assertEquals(0, runBlocking { db.expedisiDao().selectAll() }.single().isDeleted)
    }

    @Test
    fun purchasesComeBeforePaymentsOnADayAndTheBalanceIsMinusWhileOwed() {
        // A purchase of 100 and a payment of 40 on the same day; the purchase is listed first, so
        // the balance runs -100 and then -100 + 40 = -60.
        val baris = susunRiwayatExpedisi(listOf(DebetExpedisi("2026-01-02", "B1", "Toko A", 100.0, "b")),
            listOf(KreditExpedisi("2026-01-02", "CASH", "TUNAI", null, 40.0, "a")))
        assertEquals(listOf(-100.0, -60.0), baris.map { it.saldo })
        // The payment row's counterpart reads Cash non-nota.
        assertEquals("Cash non-nota", baris[1].lawan)
        // A negative closing balance is labelled as debt with its sign dropped, so -60 becomes
        // Hutang Rp 60.
        assertEquals("Hutang Rp 60", labelSaldoBertanda(ringkasRiwayatExpedisi(baris).saldoAkhir))
    }
}
