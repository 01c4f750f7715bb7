/*
 * Every table here is checked against the same rule: a row upserted with isDeleted = 1 is left out
 * of lists, searches, pages and counts, but stays in selectUnsynced until updateSyncStatus marks
 * it. The checks also cover case-insensitive search, the match fields, the page order and the
 * filtered counts. Each test gets its DAO from the one database instance held by the class.
 */
package snr.keikopos.db

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.db.entities.KaryawanEntity
import snr.keikopos.db.entities.KasBonKaryawanEntity
import snr.keikopos.db.entities.RekananEntity
import snr.keikopos.siapkanFolderUji

/**
 * The DAOs of partners, employees, cash advances and bills of materials on the program's database.
 */
class DaoTest {
    init {
        siapkanFolderUji()
    }

    /**
     * Fetched after the init block has prepared the folder, because property initializers and init
     * blocks run in the order they are declared.
     */
    private val db = DatabaseHelper.getDatabase()

    @Test
    fun deletedRowsLeaveTheListsButStayUnsyncedUntilMarked() = runBlocking {
        val rekanan = db.rekananDao()
        rekanan.upsert(listOf(RekananEntity("R1", "Jahit Maju"), RekananEntity("R2", "Bordir Abadi"), RekananEntity("R3", "Cetak Jaya")))
        // Upserting R3 again with the same id replaces the live row with a deleted one.
        rekanan.upsert(RekananEntity("R3", "Cetak Jaya", isDeleted = 1))
        // first() takes the flow's current list. Rows come sorted by name, so Bordir Abadi comes
        // before Jahit Maju, and the deleted R3 is left out.
        assertEquals(listOf("Bordir Abadi", "Jahit Maju"), rekanan.selectAll().first().map { it.nama })
        // "jahit" matches "Jahit Maju" even though the case differs.
        assertEquals(listOf("Jahit Maju"), rekanan.selectFilteredPaged("jahit", 10, 0).map { it.nama })
        assertEquals(2L, rekanan.countAll())
        // The deleted R3 is still pending sync. The ids are sorted so the check does not depend on
        // query order.
        assertEquals(listOf("R1", "R2", "R3"), rekanan.selectUnsynced().map { it.id }.sorted())
        rekanan.updateSyncStatus("R3", 1)
        assertEquals(listOf("R1", "R2"), rekanan.selectUnsynced().map { it.id }.sorted())

        // employees are searched by id, name and NIK; the count follows the same filter
        val karyawan = db.karyawanDao()
        karyawan.upsert(listOf(KaryawanEntity("K1", "Ani", "3201"), KaryawanEntity("K2", "Budi"), KaryawanEntity("K3", "Citra", "3202", isDeleted = 1)))
        // "320" matches the NIKs 3201 and 3202, but K3 is deleted, so only Ani remains.
        assertEquals(listOf("Ani"), karyawan.selectFilteredPaged("320", 10, 0).map { it.nama })
        // The count uses the same filter and deleted-row rule, so it is 1 and not 2.
        assertEquals(1L, karyawan.countFiltered("320"))
        // The live rows are Ani and Budi, so offset 1 skips Ani.
        assertEquals(listOf("Budi"), karyawan.selectPaged(10, 1).map { it.nama })
        // All three employees are unsynced, including the deleted K3.
        assertEquals(3, karyawan.selectUnsynced().size)
    }

    @Test
    fun cashAdvancePagesKeepTheirOrderAndAnEmptyDateBoundDropsTheBound() = runBlocking {
        val dao = db.kasBonDao()
        // KB-005 is deleted, so only four advances are live.
        dao.upsert(listOf(
            KasBonKaryawanEntity("KB-001", "2026-01-05", "K1", "Ani", "bensin"),
            KasBonKaryawanEntity("KB-002", "2026-01-10", "K2", "Budi", "obat"),
            KasBonKaryawanEntity("KB-003", "2026-01-10", "K1", "Ani", "sewa"),
            KasBonKaryawanEntity("KB-004", "2026-02-01", "K2", "Budi", "Pinjaman"),
            KasBonKaryawanEntity("KB-005", "2026-01-20", "K1", "Ani", "batal", isDeleted = 1),
        ))
        // newest first, one date ordered by number, so two pages of two do not overlap
        val halaman = listOf(0L, 2L).flatMap { dao.selectBonPaged("", "", "", 2, it) }.map { it.noTrx }
        // Page one is KB-004 then KB-003, and page two is KB-002 then KB-001. KB-003 and KB-002
        // share 2026-01-10 and are split by their numbers in descending order.
        assertEquals(listOf("KB-004", "KB-003", "KB-002", "KB-001"), halaman)
        // Empty strings for the start date, end date and text apply no filter, so the count is the
        // four live rows.
        assertEquals(4L, dao.hitungBonPaged("", "", ""))
        // An end date of 2026-01-31 drops only KB-004, which is dated in February.
        assertEquals(listOf("KB-003", "KB-002", "KB-001"), dao.selectBonPaged("", "2026-01-31", "", 10, 0).map { it.noTrx })
        assertEquals(3L, dao.hitungBonPaged("", "2026-01-31", ""))
        // The start date 2026-01-06 drops KB-001, and "PINJAM" matches only KB-004's "Pinjaman",
        // although its case differs.
        assertEquals(listOf("KB-004"), dao.selectBonPaged("2026-01-06", "2026-12-31", "PINJAM", 10, 0).map { it.noTrx })
        assertEquals(1L, dao.hitungBonPaged("2026-01-06", "2026-12-31", "PINJAM"))

        // KB-001 and KB-003 come back in ascending order here, and the deleted KB-005 is left out.
        assertEquals(listOf("KB-001", "KB-003"), dao.selectByKaryawan("K1").map { it.noTrx })
        // Lookup by number still returns a deleted row, with its flag intact.
        assertEquals(1, dao.selectByNoTrx("KB-005")?.isDeleted)
        dao.updateSyncStatus("KB-005", 1)
        // Once KB-005 is marked synced, the four live rows are the only ones left pending.
        assertEquals(4, dao.selectUnsynced().size)
    }

    @Test
    fun billOfMaterialsIsReadPerProductInProcessOrder() = runBlocking {
        val dao = db.billOfMaterialsDao()
        // B1 and B2 belong to KAOS with process steps 2 and 1. B3 is deleted.
        dao.upsert(listOf(
            BillOfMaterialsEntity("B1", "KAOS", "KAIN", 1.2, urutanProses = 2, namaProses = "Jahit"),
            BillOfMaterialsEntity("B2", "KAOS", "BENANG", 0.1, urutanProses = 1),
            BillOfMaterialsEntity("B3", "TOPI", "KAIN", 0.3, isDeleted = 1),
        ))
        // Rows are sorted by urutanProses, so BENANG (step 1) comes before KAIN (step 2).
        assertEquals(listOf("BENANG", "KAIN"), dao.selectByProduk("KAOS").map { it.kodeBahan })
        // The search reaches namaProses, so "jahit" finds B1 through its process name "Jahit".
        assertEquals(listOf("B1"), dao.selectBoPaged("jahit", 10, 0).map { it.id })
        // An empty filter counts the two live rows.
        assertEquals(2, dao.hitungBo(""))
        dao.deleteByProduk("KAOS")
        // After deleteByProduk, B1 and B2 no longer appear among the unsynced rows, while the
        // soft-deleted B3 still does.
        assertEquals(listOf("B3"), dao.selectUnsynced().map { it.id })
    }
}
