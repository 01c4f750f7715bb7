/*
 * Checks the base URL before any mode is set. The cloud URL loses its trailing slash and gains /t/
 * and the lowercased email. In LOCAL_LAN mode the root becomes the local IP on port 8080.
 */
package snr.keikopos.services

import org.junit.Assert.assertEquals
import org.junit.Test
import snr.keikopos.data.SessionManager
import snr.keikopos.siapkanFolderUji

class BaseUrlTest {
    init {
        siapkanFolderUji()
    }

    @Test
    fun eachModeTakesTheServerFromItsSetting() {
        val session = SessionManager.getInstance()
        session.muEmail = "Toko@Contoh.id"
        session.cloudServerUrl = "http://127.0.0.1:8090/"
        assertEquals("http://127.0.0.1:8090/t/toko@contoh.id", BaseUrl.BASE_URL)

        session.operationMode = "LOCAL_LAN"
        session.localServerIp = "127.0.0.1"
        assertEquals("http://127.0.0.1:8080", BaseUrl.ROOT_URL)
        assertEquals("http://127.0.0.1:8080/t/toko@contoh.id", BaseUrl.BASE_URL)
    }
}
