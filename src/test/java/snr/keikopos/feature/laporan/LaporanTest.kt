/*
 * Drives the Laporan reports with real rows. Each test seeds the program's database inside
 * runBlocking, logs a user in when the sidebar is used, and only then sets the Compose content, so
 * the screens load what was stored. The tests read the shown text, written in the report's
 * thousands format (7500 shows as "7.500"). The last three tests call the card builder and the
 * tax-plan counter directly, with no screen at all. Kotlin runs the property initialisers and the
 * init block in the order they are declared, so the rule exists before the test folder and the
 * tenant are set up.
 */
package snr.keikopos.feature.laporan

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.LayarUji
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionPaymentEntity
import snr.keikopos.db.entities.RekananEntity
import snr.keikopos.db.entities.ReturHeadEntity
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.laporan.generator.formatReportNumber
import snr.keikopos.feature.laporan.kartu.MutasiKartu
import snr.keikopos.feature.laporan.kartu.MutasiLawan
import snr.keikopos.feature.laporan.kartu.susunKartuMutasi
import snr.keikopos.feature.laporan.pajak.LaporanPajakScreen
import snr.keikopos.feature.laporan.pajak.OpsiLampiranPajak
import snr.keikopos.feature.laporan.pajak.ProfilPajak
import snr.keikopos.feature.laporan.pajak.hitungTotalRencana
import snr.keikopos.feature.master.klik
import snr.keikopos.feature.master.masukMasterUji
import snr.keikopos.feature.masukPengguna
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks

/** The reports of the Laporan section over the sales, purchases and debt payments stored, and the rules they rest on. */
class LaporanTest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
        // Each test instance gets a tenant name of its own from System.nanoTime, so the rows
        // seeded here sit under a name no earlier instance used.
        AppSettingService().tenantAktif = "uji-${System.nanoTime()}@toko.id"
        masukMasterUji()
    }

    /**
     * LocalDate.toString gives the ISO form yyyy-MM-dd. The seeded rows store it as their date;
     * the return rows add a time after it.
     */
    private val hariIni = LocalDate.now().toString()

    /**
     * fetchSemanticsNodes on the node collection returns an empty list rather than failing when
     * nothing matches, so this works as a plain yes/no check. It matches the whole text only, not
     * a substring.
     */
    private fun ada(teks: String) = rule.onAllNodesWithText(teks).fetchSemanticsNodes().isNotEmpty()

    /** Opens a report from the sidebar, unfolding the Laporan section and the report's group where they are folded. */
    private fun bukaLaporan(grup: String, menu: String) {
        // The test waits for the screen to settle after the previous report's back press, so the
        // presence checks below see the sidebar as it now stands.
        rule.waitForIdle()
        // If the menu entry is already visible, its group is unfolded and one click is enough.
        if (!ada(menu)) {
            // If the group name is missing too, the whole Laporan section is folded, so the
            // section must be opened before the group.
            if (!ada(grup)) rule.klik("Laporan")
            rule.klik(grup)
        }
        rule.klik(menu)
    }

    @Test
    fun eachReportOpensFromTheLaporanSectionAndShowsTheRowsStored() {
        runBlocking {
            val db = DatabaseHelper.getDatabase()
            // The ADMIN level gets the permission names as one comma-separated string.
            db.hakAksesDao().upsert(listOf(HakAksesEntity("H-ADMIN", "ADMIN", "LPenjualan,LPembelian,LHutang")))
            // The sale's ppn of 11000 is 11% of its dpp of 100000. PPN Keluaran is expected to
            // show it as "11.000".
            db.jualDao().upsertHead(JualHeadEntity("J1", "PJ001", hariIni, namaCustomer = "Budi", grandTotal = 111000.0, dpp = 100000.0, ppn = 11000.0))
            // The line's subDiscount of 7500 is the "7.500" expected under Diskon Override.
            db.jualDao().upsertDetails(listOf(JualDetailEntity("PJ001", "B01", "Sabun Wangi", 2.0, 50000.0, subTotal = 100000.0, subDiscount = 7500.0, id = "D1")))
            // This second sale is marked deleted and carries the void reason that Log Void must
            // list.
            db.jualDao().upsertHead(JualHeadEntity("J2", "PJ002", hariIni, namaCustomer = "Sari", grandTotal = 5000.0, alasanVoid = "Salah input", isDeleted = 1))
            // The purchase's ppn of 22000 is the "22.000" expected under PPN Masukan.
            db.beliDao().upsertHead(BeliHeadModel("BH1", "PB001", hariIni, 222000.0, 200000.0, supplier = "S01", namaSupplier = "PT Maju", dpp = 200000.0, ppn = 22000.0, tunai = 22000.0))
            // The card's expected "150.000" equals the purchase's 222 000, less the 22 000 paid in
            // cash, less the 50 000 paid in this row.
            db.hutangDao().upsert(HutangModel("H1", "BH001", hariIni, "S01", "PT Maju", bayar = 50000.0))
            masukPengguna(SessionManager.getInstance(), "Admin", "1234", false)
            SessionManager.getInstance().saveCurrentPerusahaan(PerusahaanEntity("P1", pkp = 1))
        }
        // The content is set only after the seeding and the login are done.
        rule.setContent { App(MainScreen()) }
        // Each triple is a sidebar group, a report in that group, and a text that must appear
        // after TAMPILKAN.
        listOf(
            Triple("Penjualan", "Log Void", "Salah input"), Triple("Penjualan", "Diskon Override", "7.500"),
            Triple("PPN", "PPN Keluaran", "11.000"), Triple("PPN", "PPN Masukan", "22.000"), Triple("Hutang/Piutang", "Kartu Hutang", "150.000"),
        ).forEach { (grup, menu, isi) ->
            bukaLaporan(grup, menu)
            rule.klik("TAMPILKAN")
            rule.tungguTeks(isi)
            // The first "Kembali" node returns to the sidebar, so the next bukaLaporan starts from
            // the same place.
            rule.onAllNodesWithContentDescription("Kembali").onFirst().performClick()
        }
        // The tax report opens straight onto its checklist, with no TAMPILKAN step.
        bukaLaporan("Pajak", "Laporan Pajak")
        rule.tungguTeks("Total cek kesiapan: 24")
        rule.klik("Tahunan (SPT Tahunan)")
        // Choosing the annual option shrinks the plan from 24 checks to 14.
        rule.tungguTeks("Total cek kesiapan: 14")
    }

    @Test
    fun theTaxReportCountsAReturnCheckForTheSalesAndThePurchaseReturnsOfTheMonth() {
        runBlocking {
            // One sale return and one purchase return, both dated today, so both fall inside the
            // current month.
            DatabaseHelper.getDatabase().returDao().upsertHead(ReturHeadEntity("RJ1", "JUAL", "$hariIni 10:00:00", "PJ001"))
            DatabaseHelper.getDatabase().returDao().upsertHead(ReturHeadEntity("RB1", "BELI", "$hariIni 11:00:00", "PB001"))
        }
        // This company is stored without the pkp value that the first test sets.
        SessionManager.getInstance().saveCurrentPerusahaan(PerusahaanEntity("P1"))
        // LayarUji shows the tax screen on its own, without the sidebar or a login.
        rule.setContent { App(LayarUji { LaporanPajakScreen {} }) }
        // 18 checks without returns, one more for each kind
        rule.tungguTeks("Total cek kesiapan: 20")
    }

    @Test
    fun thePartnerGuaranteeReportSettlesTheFeeLeftFromTheGuaranteeAndReturnsTheRest() {
        runBlocking {
            val db = DatabaseHelper.getDatabase()
            // The SPK permission opens the Produksi reports for the ADMIN level.
            db.hakAksesDao().upsert(listOf(HakAksesEntity("H-ADMIN", "ADMIN", "SPK")))
            db.rekananDao().upsert(RekananEntity("R1", "CV Jahit"))
            // The order is completed with a partner fee of 1 000 000, of which jasaDibayar records
            // 700 000.
            db.productionOrderDao().upsert(ProductionOrderEntity("S1", "SPK001", hariIni, status = "COMPLETED", tipeProduksi = "TITIP", rekananId = "R1",
                tglTerima = hariIni, feeRekanan = 1000000.0, jasaDibayar = 700000.0))
            // A payment of kind JAMINAN is the guarantee: 500 000, with receipt reference KW-9,
            // which the report lists.
            db.productionPaymentDao().upsert(ProductionPaymentEntity("G1", "SPK001", hariIni, 500000.0, jenis = "JAMINAN", noRef = "KW-9"))
            // A payment with no kind given is an ordinary fee payment.
            db.productionPaymentDao().upsert(ProductionPaymentEntity("B1", "SPK001", hariIni, 700000.0))
            // the guarantee is no payment of the fee
            assertEquals(700000.0, db.productionPaymentDao().sumByNoSpk("SPK001"), 0.0)
            masukPengguna(SessionManager.getInstance(), "Admin", "1234", false)
        }
        rule.setContent { App(MainScreen()) }
        bukaLaporan("Produksi", "Uang Jaminan Rekanan")
        rule.klik("TAMPILKAN")
        rule.tungguTeks("Rekanan: CV Jahit — SPK001")
        // Worked through: 1 000 000 − 700 000 = 300 000 still owed. The 500 000 guarantee covers
        // those 300 000, so 200 000 goes back to the partner and 0 remains to pay.
        listOf("Status: SELESAI (jaminan dikembalikan)", "Sisa utang jasa: 300.000", "Jaminan dipegang: 500.000",
            "Jaminan dipakai melunasi fee: 300.000", "Dikembalikan ke rekanan: 200.000", "Masih dibayar (setelah jaminan): 0", "KW-9",
        ).forEach { rule.tungguTeks(it) }
    }

    @Test
    fun aLedgerCardRunsTheBalanceOfEachCounterpartyFromItsOpeningBalance() {
        // The January purchase falls before the period, so it only feeds the opening balance. The
        // February row with a time after its date still counts inside the period.
        val maju = MutasiLawan("PT Maju", listOf(
            MutasiKartu("2026-01-05", "PB1", "Pembelian", 0.0, 1000.0),
            MutasiKartu("2026-02-03 10:00", "PB2", "Pembelian", 0.0, 500.0),
            MutasiKartu("2026-02-10", "BH1", "Bayar", 300.0, 0.0),
        ))
        // This partner has no mutation before the period, so its opening balance comes from
        // saldoAwalTerkunci alone.
        val jaya = MutasiLawan("CV Jaya", listOf(MutasiKartu("2026-02-04", "PB3", "Pembelian", 0.0, 200.0)), saldoAwalTerkunci = 50.0)
        val kartu = susunKartuMutasi("KARTU HUTANG", listOf(maju, jaya), "2026-02-01", "2026-02-28", "Supplier", "Bayar", "Hutang",
            ::formatReportNumber, kreditMenambahSaldo = true)
        // Groups keep the order of the input list, and each group's head holds one "label: name"
        // entry.
        assertEquals(listOf("Supplier: PT Maju", "Supplier: CV Jaya"), kartu.groups.map { it.headData.single() })
        // With kreditMenambahSaldo, credits add: opening 1000, then +500 = 1500, then −300 = 1200.
        // The final row repeats the closing 1200.
        assertEquals(listOf("1.000", "1.500", "1.200", "1.200"), kartu.groups[0].detailRows.map { it.last() })
        // Opening 50, then +200 = 250, then the closing 250.
        assertEquals(listOf("50", "250", "250"), kartu.groups[1].detailRows.map { it.last() })
        // one counterparty: its column is the same in every row and moves to the subtitle
        val satu = susunKartuMutasi("KARTU", listOf(jaya), "2026-02-01", "2026-02-28", "Supplier", "D", "K", ::formatReportNumber)
        // The period and the single partner are joined with " | " in the subtitle.
        assertEquals("Periode: 2026-02-01 s/d 2026-02-28 | Supplier: CV Jaya", satu.subtitle)
        // Without kreditMenambahSaldo the credit lowers the balance: 50 − 200 = −150.
        assertEquals(listOf("50", "-150", "-150"), satu.rows.map { it.last() })
    }

    @Test
    fun theTaxPlanCountsItsChecksByProfile() {
        val semuaMati = OpsiLampiranPajak(false, false, false, false, false, false, false, false, false)
        // With every attachment off and all four flags false, the plan still holds 11 checks.
        assertEquals(11, hitungTotalRencana(ProfilPajak(opsi = semuaMati), false, false, false, false))
        // Every attachment on, final UMKM and all four flags true give the largest plan here: 32
        // checks.
        assertEquals(32, hitungTotalRencana(ProfilPajak(finalUmkm = true, opsi = OpsiLampiranPajak(true, true, true, true, true, true, true, true, true)), true, true, true, true))
        // A profile with masa off and the default attachments counts 15.
        assertEquals(15, hitungTotalRencana(ProfilPajak(masa = false, finalUmkm = true), true, true, true, true))
    }
}
