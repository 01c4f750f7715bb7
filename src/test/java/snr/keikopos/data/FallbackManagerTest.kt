/*
 * Checks that FallbackManager writes the login fallback to a file under the user's home folder,
 * reads it back with the same users and rights, and clears it. It also checks that loading refuses
 * a fallback whose timestamp is more than thirty days old. Both tests use the same file path, so
 * the second one builds its stale file itself and does not depend on the first.
 */
package snr.keikopos.data

import kotlinx.serialization.json.Json
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import snr.keikopos.models.HakAksesModel
import snr.keikopos.models.LoginBootstrapResponse
import snr.keikopos.models.UsersMasterModel
import snr.keikopos.models.UsersModel
import snr.keikopos.siapkanFolderUji

class FallbackManagerTest {
    /**
     * Runs before the response property is built and before any test body, because JUnit makes a
     * new instance for each test method.
     */
    init {
        siapkanFolderUji()
    }

    /**
     * One user and one right, Penjualan for KASIR, so the loaded data can be compared field by
     * field.
     */
    private val response = LoginBootstrapResponse(
        UsersMasterModel("a@toko.id", "Small", "2027-01-31"),
        listOf(UsersModel("U1", "ani", "Ani", "1234", "KASIR")),
        null,
        listOf(HakAksesModel("H1", "KASIR", "Penjualan")),
        "tok"
    )

    @Test
    fun savedFallbackLoadsBackAndIsNotPlainText() {
        FallbackManager.saveFallback("a@toko.id", "rahasia", response, "CLOUD_VPS")
        // Read directly, without the manager, to see the bytes that are actually stored.
        val file = File(System.getProperty("user.home"), ".sollero/.sollero_fallback")
        // The stored bytes must not hold the password "rahasia" as readable text, even though
        // loading gives it back.
        assertFalse(file.readText().contains("rahasia"))
        // The !! makes a null load fail the test at once.
        val data = FallbackManager.loadFallback()!!
        assertEquals("rahasia", data.password)
        assertEquals(response.users, data.users)
        // single() also fails if the saved rights do not come back as exactly one entry.
        assertEquals("Penjualan", data.hakAkses.single().izin)
        FallbackManager.clearFallback()
        assertNull(FallbackManager.loadFallback())
    }

    @Test
    fun fallbackOlderThanThirtyDaysIsNotLoaded() {
        // 31L keeps the arithmetic in Long: 31 × 24 × 3600 × 1000 = 2,678,400,000 ms, which is
        // more than the Int maximum of 2,147,483,647.
        val lama = FallbackData(
            "a@toko.id", "rahasia", response.user, response.users, null, response.hakAkses, "tok",
            "CLOUD_VPS", System.currentTimeMillis() - 31L * 24 * 3600 * 1000
        )
        // The file is written through the manager's own encoding.
        val encode = FallbackManager::class.java.getDeclaredMethod("xorEncrypt", ByteArray::class.java)
            .apply { isAccessible = true }
        // Uses the same serializer as the data class, so the stale record differs from a saved one
        // only in its timestamp.
        val bytes = Json.encodeToString(FallbackData.serializer(), lama).toByteArray()
        // Makes the folder first, because this test can run before anything has created it.
        File(System.getProperty("user.home"), ".sollero").mkdirs()
        // Passes FallbackManager as the receiver, because the private method belongs to that
        // object.
        File(System.getProperty("user.home"), ".sollero/.sollero_fallback")
            .writeBytes(encode.invoke(FallbackManager, bytes) as ByteArray)
        // Thirty-one days is past the limit, so the load gives null instead of the data.
        assertNull(FallbackManager.loadFallback())
    }
}
