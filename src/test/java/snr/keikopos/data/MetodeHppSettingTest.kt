/*
 * Checks MetodeHppSetting's two copies of the HPP method: the shared "hpp.metode" row in the
 * store-settings table and a local cached item. Saving writes the row with this device's id and
 * raises SyncKick's request counter. Reading the row later updates the cache to match. A row
 * marked deleted gives the default method and removes the cached item.
 */
package snr.keikopos.data

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.SettingTokoEntity
import snr.keikopos.shared.hpp.MetodeHpp
import snr.keikopos.shared.repository.SyncKick
import snr.keikopos.siapkanFolderUji

class MetodeHppSettingTest {
    init {
        siapkanFolderUji()
    }

    /**
     * A getter, so each use asks DatabaseHelper for the database again instead of keeping one DAO.
     */
    private val dao get() = DatabaseHelper.getDatabase().settingTokoDao()

    @Test
    fun savedMethodGoesToTheStoreTableAndIsReadBackIntoTheCache() = runBlocking {
        // Set before saving so that updatedBy can be checked against "PC-1" below.
        SessionManager.getInstance().deviceId = "PC-1"
        // Captured first so the check below can prove that the save asked for exactly one sync.
        val permintaan = SyncKick.permintaan.value
        MetodeHppSetting.simpan(MetodeHpp.HARGA_BELI_TERAKHIR)
        assertEquals(MetodeHpp.HARGA_BELI_TERAKHIR, MetodeHppSetting.muatCache())
        val baris = dao.selectByKode("hpp.metode")!!
        assertEquals(MetodeHpp.HARGA_BELI_TERAKHIR.kode, baris.nilai)
        assertEquals("PC-1", baris.updatedBy)
        assertEquals(permintaan + 1, SyncKick.permintaan.value)

        // another device sets it back in the store table; reading it refreshes this machine's cache
        dao.updateNilai("hpp.metode", MetodeHpp.BAWAAN.kode, "PC-2", baris.rowVersion + 1)
        // The row now holds BAWAAN from PC-2, so reading it gives BAWAAN, and the cache check on
        // the next line shows that the read also replaced the cached value.
        assertEquals(MetodeHpp.BAWAAN, MetodeHppSetting.nilaiBerlaku())
        assertEquals(MetodeHpp.BAWAAN, MetodeHppSetting.muatCache())

        // a later save carries a newer row version than the row holds
        MetodeHppSetting.simpan(MetodeHpp.HARGA_BELI_TERAKHIR)
        // If the first save left version n, the other device wrote n + 1, so the new save must
        // store a version above n + 1.
        assertTrue(dao.selectByKode("hpp.metode")!!.rowVersion > baris.rowVersion + 1)
    }

    @Test
    fun aDeletedStoreRowGivesTheDefaultAndClearsTheCache() = runBlocking {
        // The cache holds a non-default value under "hpp_metode", so the later null shows that the
        // sync removed it.
        AppSettingService().setItem("hpp_metode", MetodeHpp.HARGA_BELI_TERAKHIR.kode)
        // The row has version 5 and isDeleted = 1.
        dao.upsert(SettingTokoEntity("hpp.metode", "hpp.metode", MetodeHpp.HARGA_BELI_TERAKHIR.kode, rowVersion = 5, isDeleted = 1))
        // A deleted row counts as no setting, so the synced value falls back to BAWAAN.
        assertEquals(MetodeHpp.BAWAAN, MetodeHppSetting.muatTersinkron())
        assertNull(AppSettingService().getItem("hpp_metode"))
    }
}
