/*
 * Follows TITIP production orders through SpkState, the partner payment actions and
 * ProductionJournalHelper, all against a fresh tenant database. The main test takes one SPK from
 * sending material through two receipts, a fee correction, a cancelled receipt, payments (one edit
 * made to fail by an SQL trigger), a return and closing. It then checks that every journal
 * balances and uses only a fixed set of account codes. Actions that finish on a snackbar run on
 * the latar scope while jalankan polls for their toast level. The smaller tests cover a down
 * payment coming back when a stage is cancelled, a correction journal with mixed signs, and pure
 * allocation, claim and note-number helpers.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import androidx.room.execSQL
import androidx.room.useWriterConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.RekananEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.feature.master.masukMasterUji
import snr.keikopos.global.ToastLevel
import snr.keikopos.siapkanFolderUji

/** A TITIP SPK through the SPK screen's state, the partner payment actions and the journal helper. */
class ProduksiTitipTest {
    /**
     * Kotlin runs the init block and the property initializers in declaration order. This block
     * therefore prepares the folder, tenant and master login before latar and SpkState are built
     * below.
     */
    init {
        siapkanFolderUji()
        AppSettingService().tenantAktif = "uji-${System.nanoTime()}@toko.id"
        masukMasterUji()
    }

    private val db get() = DatabaseHelper.getDatabase()
    /**
     * SupervisorJob keeps one failing launched action from cancelling the scope, so later actions
     * in the same test can still run.
     */
    private val latar = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private val s = SpkState(latar, ProductionLabels.get(null))
    /**
     * Reads SPK-T again on each call, so assertions see what the last action wrote. The !! fails
     * the test if the order is missing.
     */
    private fun spk() = runBlocking { db.productionOrderDao().selectByNoSpk("SPK-T")!! }
    private fun jurnal() = runBlocking { db.jurnalHeadDao().selectByRefId("SPK-T") }

    /** Runs an action that ends on a snackbar in the background, until it has set the snackbar's level. */
    private fun jalankan(aksi: suspend () -> Unit, selesai: () -> Boolean) {
        // The action runs on Dispatchers.Default, so it can progress while this thread spins. That
        // holds even when the caller is inside runBlocking.
        latar.launch { aksi() }
        val batas = System.currentTimeMillis() + 30_000
        // check throws IllegalStateException("aksi tidak selesai") once 30 seconds pass without
        // selesai() turning true.
        while (!selesai()) check(System.currentTimeMillis() < batas) { "aksi tidak selesai" }.also { Thread.onSpinWait() }
    }

    @Test
    fun aTitipSpkIsSentReceivedCorrectedPaidReturnedAndClosedWithBalancedJournals() = runBlocking<Unit> {
        // Seeds partner R1, 100 KAIN at location TK with hpp 10 000, a TITIP order for 10 KAOS,
        // and a use of 20 KAIN with a hand-over value of 300 000.
        db.rekananDao().upsert(RekananEntity("R1", "Konveksi A"))
        db.stockDao().upsert(StockEntity("KAIN_TK", "KAIN", "TK", stok = 100.0, hpp = 10_000.0))
        db.productionOrderDao().upsert(ProductionOrderEntity("S1", "SPK-T", "2026-01-02", "KAOS", 10.0, tipeProduksi = "TITIP", rekananId = "R1", lokasi = "TK"))
        db.productionMaterialUseDao().upsert(ProductionMaterialUseEntity("M1", "SPK-T", "KAIN", 20.0, lokasi = "TK", hargaSerah = 300_000.0))

        s.kirim(spk())
        // Sending sets the material cost to 200 000, which equals the 20 KAIN used times their
        // stock hpp of 10 000.
        assertEquals(200_000.0, spk().hppBahan, 0.0)
        // The first note number is NT- followed by six digits and then the sequence 0001.
        assertTrue(spk().noNotaTitip!!.matches(Regex("NT-\\d{6}0001")))

        s.terimaSpk.value = spk(); s.tQty.value = "4"; s.tHarga.value = "50000"
        s.terima()
        val tahap = s.sumberProduksi.hasilSpk("SPK-T").single()
        // The asserted values equal 4/10 of the 300 000 hand-over and of the 200 000 material
        // cost. The fee equals 4 × 50 000 less the 120 000 share.
        assertEquals(listOf(120_000.0, 80_000.0, 80_000.0), listOf(tahap.nilaiSerah, tahap.hppBahan, tahap.fee))
        s.bukaKoreksi(tahap)
        s.editHargaTahap.value = "55000"
        // Typing an admin of 0 into the stage input recomputes the fee. At the corrected price
        // this gives 4 × 55 000 − 120 000 = 100 000.
        AdminTahapInput(s.feeOtomatis(tahap), s.editAdminTahap, s.editFeeManual, s.editFeeTahap)("0")
        assertEquals("100000", s.editFeeTahap.value)
        // The toast level is reset so the wait below can only end on the Success set by this
        // correction.
        s.toastLevel.value = ToastLevel.Hidden
        jalankan({ SimpanKoreksiTerimaAction(tahap, latar, s.editHargaTahap, s.editFeeTahap, s.editTglTahap, s.editKirimTahap, s.editAdminTahap,
            s.editTahapId, s.simpanKoreksiTerima, spk())() }) { s.toastLevel.value == ToastLevel.Success }
        assertEquals(100_000.0, spk().feeRekanan, 0.0)

        s.terimaSpk.value = spk(); s.tQty.value = "2"; s.tHarga.value = "50000"
        s.terima()
        s.muatRiwayat("SPK-T")
        // History must be loaded first, because the stage to cancel is picked from tahapList by
        // its qty of 2.
        batalkanTerimaAction(s.batalkanTerima, s.tahapList.value.single { it.qty == 2.0 })
        assertEquals(4.0, spk().qtySelesai, 0.0)
        // Cancelling the 2-unit receipt takes both the order's finished count and the KAOS stock
        // back to 4.
        assertEquals(4.0, db.stockDao().selectByKode("KAOS").single().stok, 0.0)

        s.bayarBaru(spk(), BayarRekananResult("2026-01-06", 30_000.0, pph23 = 600.0, kodeAkun = "1111011001"))
        val bayar = db.productionPaymentDao().selectByNoSpk("SPK-T").single()
        // This toast state is separate from s.toastLevel, so the payment actions' outcome is read
        // on its own.
        val toast = mutableStateOf(ToastLevel.Hidden)
        // a new journal that cannot be written leaves the old payment and its journal standing
        db.useWriterConnection { it.execSQL("CREATE TRIGGER gagal BEFORE INSERT ON JurnalHead WHEN NEW.tipe = 'PRD-BAYAR-REKANAN' BEGIN SELECT RAISE(ABORT, 'disk penuh'); END") }
        jalankan({ UbahBayarRekananAction(spk(), s.session, SnackbarHostState(), toast)(bayar, BayarRekananResult("2026-01-06", 40_000.0, kodeAkun = "1111021001")) }) { toast.value == ToastLevel.Danger }
        db.useWriterConnection { it.execSQL("DROP TRIGGER gagal") }
        // After the failed edit, the payment row is exactly as before and no BATAL journal was
        // written.
        assertEquals(listOf(bayar), db.productionPaymentDao().selectByNoSpk("SPK-T"))
        assertTrue(jurnal().none { it.tipe == "PRD-BAYAR-REKANAN-BATAL" })
        jalankan({ UbahBayarRekananAction(spk(), s.session, SnackbarHostState(), toast)(bayar, BayarRekananResult("2026-01-06", 40_000.0, kodeAkun = "1111021001")) }) { toast.value == ToastLevel.Success }
        assertEquals(40_000.0, spk().jasaDibayar, 0.0)
        val baru = db.productionPaymentDao().selectByNoSpk("SPK-T").single()
        assertEquals("1111021001", baru.kodeAkunBayar)
        toast.value = ToastLevel.Hidden
        jalankan({ CancelRekananPaymentAction(spk(), s.session, SnackbarHostState(), toast)(baru) }) { toast.value == ToastLevel.Success }
        assertEquals(0.0, spk().jasaDibayar, 0.0)
        // Takes the account on the first detail line of each BATAL journal. Two are expected,
        // carrying the original and the new payment account.
        val batal = jurnal().filter { it.tipe == "PRD-BAYAR-REKANAN-BATAL" }.map { j -> db.jurnalDetailDao().selectByJurnalId(j.id).first().kodeAkun }
        assertEquals(listOf("1111011001", "1111021001"), batal.sorted())

        s.returItem.value = spk(); s.rQty.value = "1"
        s.retur()
        // Returning 1 unit records a partner claim of 45 000.
        assertEquals(45_000.0, spk().klaimRekanan, 0.0)

        s.tutupItem.value = spk()
        // spkSisaTutup fills s.sisaTutup, which tutup() reads next. It must be called after
        // tutupItem is set.
        spkSisaTutup(spk(), s.sisaTutup)
        assertEquals(SisaTutupSpk(180_000.0, 120_000.0, 100_000.0, 4.0), s.sisaTutup.value)
        s.tutup()
        assertEquals("COMPLETED", spk().status)
        assertEquals(0.0, sisaJasaSpk(spk()), 0.0)

        val semua = db.jurnalHeadDao().selectAll()
        assertEquals(setOf("PRD-TITIP-TERIMA", "PRD-TITIP-KOREKSI", "PRD-TITIP-TERIMA-BATAL", "PRD-BAYAR-REKANAN", "PRD-BAYAR-REKANAN-BATAL",
            "PRD-RETUR-REKANAN", "PRD-TITIP-TUTUP"), semua.map { it.tipe }.toSet())
        val akunSeed = setOf("1111031005", "1111031006", "1111031007", "5511011001", "2211021003", "2221021004", "1111091004", "1111041004", "1111011001", "1111021001")
        semua.forEach { j ->
            val baris = db.jurnalDetailDao().selectByJurnalId(j.id)
            // The journal type is passed as the message, so a failure names which journal is
            // unbalanced. Sums may differ by at most 0.001.
            assertEquals(j.tipe, baris.sumOf { it.debit }, baris.sumOf { it.kredit }, 0.001)
            assertTrue(j.tipe, baris.all { it.kodeAkun in akunSeed })
        }
    }

    @Test
    fun aDownPaymentPaysTheNextStagesFeeAndComesBackWhenThatStageIsCancelled() = runBlocking<Unit> {
        // Each test has its own instance and tenant, so the order is seeded again here without
        // material.
        db.productionOrderDao().upsert(ProductionOrderEntity("S1", "SPK-T", "2026-01-02", "KAOS", 10.0, tipeProduksi = "TITIP", rekananId = "R1", lokasi = "TK"))
        s.bayarBaru(spk(), BayarRekananResult("2026-01-03", 30_000.0, jenis = "DP", kodeAkun = "1111011001"))
        // Net debit on one account across all SPK-T journals. A 30 000 down payment shows up here
        // until a stage's fee uses it.
        fun uangMuka() = runBlocking { jurnal().flatMap { db.jurnalDetailDao().selectByJurnalId(it.id) }.filter { it.kodeAkun == "1111091004" }.sumOf { it.debit - it.kredit } }
        s.terimaSpk.value = spk(); s.tQty.value = "4"; s.tHarga.value = "50000"
        s.terima()
        // After the 4-unit receipt, the down payment nets to 0 on that account.
        assertEquals(0.0, uangMuka(), 0.0)
        s.muatRiwayat("SPK-T")
        s.batalkanTerima(s.tahapList.value.single())
        // Cancelling that stage brings the full 30 000 back on the account.
        assertEquals(30_000.0, uangMuka(), 0.0)
    }

    @Test
    fun theFeeCorrectionBalancesWithMixedSigns() = runBlocking<Unit> {
        ProductionJournalHelper.seedAccounts(db.connectedAccountDao())
        // The correction is made with a 100 amount, a 300 amount and a −200 amount.
        ProductionJournalHelper.createTitipReceiveCorrectionJournal(db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(),
            "SPK-T", 0L, 100.0, 300.0, -200.0)
        val baris = db.jurnalDetailDao().selectByJurnalId(jurnal().single().id).map { Triple(it.kodeAkun, it.debit, it.kredit) }
        // The lines balance as 300 debit against 200 + 100 credit. The negative 200 lands as a
        // credit rather than a negative debit.
        assertEquals(listOf(Triple("1111031007", 300.0, 0.0), Triple("5511011001", 0.0, 200.0), Triple("2211021003", 0.0, 100.0)), baris)
    }

    @Test
    fun titipAllocationClaimsAndNoteNumbers() = runBlocking<Unit> {
        assertEquals(AlokasiTerimaTitip(100.0, 60.0, 500.0), hitungAlokasiTerimaTitip(300.0, 200.0, 200.0, 140.0, 5.0, 10.0, 100.0, true))
        // Of the inputs 5 and 4, qtyRetur comes out as 4, and terlebih is set.
        val klaim = hitungKlaimReturRekanan(5.0, 4.0, hppKainTotal = 80.0, feeTotal = 40.0)
        assertEquals(4.0, klaim.qtyRetur, 0.0)
        assertTrue(klaim.terlebih)
        // A claim of 150 against 120 splits into 120 and the remaining 30.
        assertEquals(120.0 to 30.0, bagiKlaimRetur(150.0, 120.0))
        assertFalse(bolehTutupSpk(500.0, 100.0))
        // With a stored note ending in 0009, the next number for 2026-01-03 is 0010. A different
        // date, even with a time part, starts again at 0001.
        db.productionOrderDao().upsert(ProductionOrderEntity("S9", "SPK-9", noNotaTitip = "NT-2601030009"))
        assertEquals("NT-2601030010", generateNoNotaTitip("2026-01-03"))
        assertEquals("NT-2601040001", generateNoNotaTitip("2026-01-04 08:00:00"))
    }
}
