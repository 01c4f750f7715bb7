/*
 * Checks the support-mode client using settings written straight into the settings store. Logins
 * and refreshes fail in these tests with a message that the licence server cannot be reached, so
 * session state comes only from the stored values.
 */
package snr.sollero.services

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import snr.keikopos.data.AppSettingService
import snr.keikopos.siapkanFolderUji

class SupportModeKlienTest {
    init {
        siapkanFolderUji()
    }

    @Test
    fun theLicenceServerRefusesSupportLoginAndRefresh() = runBlocking {
        // The login fails with the cannot-reach message and leaves no session active.
        val hasil = SupportModeKlien.masuk("Pemilik@Toko.id", "rahasia")
        assertEquals(SupportModeKlien.Hasil(false, "Tidak bisa menghubungi server lisensi."), hasil)
        assertFalse(SupportModeKlien.aktif())
        assertEquals(false, SupportModeKlien.segarkan().sukses)
    }

    @Test
    fun aSupportSessionRunsUntilItsEndAndLeavingClearsTheTenantTokens() = runBlocking {
        // a session granted earlier, as the licence server leaves it in the settings store
        val svc = AppSettingService()
        svc.setItem("support_token", "tok")
        // An end time one hour ahead, in epoch milliseconds, makes the session active and keeps
        // the remaining time between 1 and 3,600,000 ms.
        svc.setItem("support_sampai", (System.currentTimeMillis() + 3_600_000L).toString())
        svc.setItem("support_tenant", "a@toko.id\nB@Toko.id")
        svc.setItemTenant("a@toko.id", "jwt_token", "lisensi-a")
        assertTrue(SupportModeKlien.aktif())
        assertTrue(SupportModeKlien.sisaMasaMs() in 1..3_600_000L)
        assertEquals(listOf("a@toko.id", "b@toko.id"), SupportModeKlien.daftarTenantSupport())
        // the licence server refuses the refresh: the session stays as it was
        assertEquals(false, SupportModeKlien.segarkan().sukses)
        assertTrue(SupportModeKlien.aktif())

        // Leaving ends the session and clears both the tenant's jwt_token and the stored tenant
        // list.
        SupportModeKlien.keluar()
        assertFalse(SupportModeKlien.aktif())
        assertNull(svc.getItemTenant("a@toko.id", "jwt_token"))
        assertNull(svc.getItem("support_tenant"))

        // an ended session with stored credentials is not restored: the re-login is refused
        svc.setItem("support_token", "tok")
        // An end one millisecond in the past makes the session inactive, and the stored email and
        // password do not restore it.
        svc.setItem("support_sampai", (System.currentTimeMillis() - 1).toString())
        svc.setItem("support_email", "pemilik@toko.id")
        svc.setItem("support_password", "rahasia")
        assertFalse(SupportModeKlien.aktif())
        assertFalse(SupportModeKlien.pulihkanSesi())
    }
}
