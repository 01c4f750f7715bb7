/*
 * Checks the rules under the master screens with no UI: the customer balance, credit limit and
 * point rules, the next item code, and how a keyed upsert treats a key held by a live or a
 * soft-deleted row. Only the last test touches the database, which siapkanFolderUji prepares in
 * the test folder.
 */
package snr.keikopos.feature.master

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.versiSetelahTombstone
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.shared.LimitPiutang
import snr.keikopos.shared.master.buatKodeBarangBerikutnya
import snr.keikopos.shared.point.PointPelanggan
import snr.keikopos.shared.saldo.hitungSaldoPihak
import snr.keikopos.siapkanFolderUji

/** The rules the master screens rest on: balances, limits and points, item codes, unique keys. */
class MasterRulesTest {
    init {
        siapkanFolderUji()
    }

    @Test
    fun balanceLimitAndPointRulesOfACustomer() {
        val saldo = hitungSaldoPihak(100_000.0, 50_000.0, 30_000.0)
        // The expected 120,000 equals 100,000 + 50,000 − 30,000.
        assertEquals(120_000.0, saldo, 0.0)
        // The remaining limit is limit minus balance and can go negative: 100,000 − 120,000 =
        // −20,000. A zero limit gives 0.
        assertEquals(-20_000.0, LimitPiutang.sisaLimit(100_000.0, saldo), 0.0)
        assertEquals(0.0, LimitPiutang.sisaLimit(0.0, saldo), 0.0)

        // A zero first argument falls back to the second, while a nonzero one is kept.
        assertEquals(2.0, PointPelanggan.konversiBerlaku(0.0, 2.0), 0.0)
        assertEquals(5.0, PointPelanggan.konversiBerlaku(5.0, 2.0), 0.0)
        // An expiry still after today (2026-03-01) moves a year on from itself, while one already
        // past moves a year on from today.
        assertEquals("2027-06-01", PointPelanggan.tanggalPerpanjang("2026-06-01", "2026-03-01"))
        assertEquals("2027-03-01", PointPelanggan.tanggalPerpanjang("2025-06-01", "2026-03-01"))
        // With the last argument 0 the past date is labelled expired; with 1 the text is empty.
        assertEquals("Kedaluwarsa 2025-06-01", PointPelanggan.keteranganKedaluwarsa("2025-06-01", "2026-03-01", 0))
        assertEquals("", PointPelanggan.keteranganKedaluwarsa("2025-06-01", "2026-03-01", 1))
    }

    @Test
    fun theNextItemCodeFollowsTheHighestNumberOfItsKindAndMonth() {
        // Only codes for MK in 2603 with a numeric tail count, ignoring case, so 009 and 011
        // count. MK2602050, MN2603099 and MK2603ABC are skipped, making the next code 012, and a
        // month with no codes starts at 001.
        val kodes = listOf("MK2603009", "mk2603011", "MK2602050", "MN2603099", "MK2603ABC")
        assertEquals("MK2603012", buatKodeBarangBerikutnya("MK", "2603", kodes))
        assertEquals("MK2604001", buatKodeBarangBerikutnya("MK", "2604", kodes))
    }

    @Test
    fun aBarcodeHeldByALiveVariantIsRefusedAndOneLeftByADeletedVariantIsTakenOver() = runBlocking {
        val db = DatabaseHelper.getDatabase()
        db.barangVarianDao().upsert(BarangVarianEntity("K_Merah_", "K", barcode = "111", nilai1 = "Merah"))
        db.barangVarianDao().upsert(BarangVarianEntity("K_Biru_", "K", barcode = "222", nilai1 = "Biru", rowVersion = 50, isDeleted = 1))
        fun siapkan(barcode: String) = BarangVarianEntity("K_Hijau_", "K", barcode = barcode, nilai1 = "Hijau", rowVersion = 10)
        // Takes over the deleted row's id and revives it, with a version from
        // versiSetelahTombstone.
        val ambilAlih = { l: BarangVarianEntity, b: BarangVarianEntity -> l.copy(id = b.id, rowVersion = versiSetelahTombstone(l.rowVersion, b), isDeleted = 0) }

        // A live variant holds barcode 111, so the upsert is refused with null.
        assertNull(db.siapkanUpsertBerkunci("BarangVarian", listOf("barcode" to "111"), siapkan("111"), { it.id }, ambilAlih, true))
        val alih = db.siapkanUpsertBerkunci("BarangVarian", listOf("barcode" to "222"), siapkan("222"), { it.id }, ambilAlih, true)!!
        // The result gets the tombstone's id and version 51, one past its 50 rather than the
        // form's 10. The form's other values, such as nilai1, are kept.
        assertEquals("K_Biru_" to 51L, alih.id to alih.rowVersion)
        assertEquals("Hijau", alih.nilai1)
        // A free barcode keeps the form's own id.
        assertEquals("K_Hijau_", db.siapkanUpsertBerkunci("BarangVarian", listOf("barcode" to "333"), siapkan("333"), { it.id }, ambilAlih, true)!!.id)
    }
}
