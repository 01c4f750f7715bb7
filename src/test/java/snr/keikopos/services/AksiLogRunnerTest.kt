/*
 * Checks that the action-log runner keeps its snapshot row pending while the tenant server at the
 * session's cloud URL answers with an error, and that it sends and clears the row once the server
 * answers 200. A stub HTTP server on a free local port records each request's path and body. It
 * replies with whatever status the shared variable holds, so the test changes that variable
 * between sends. The last recorded request is then parsed to check the tenant path and the
 * uploaded JSON fields.
 */
package snr.keikopos.services

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.shared.repository.AksiLog
import snr.keikopos.siapkanFolderUji

class AksiLogRunnerTest {
    init {
        siapkanFolderUji()
    }

    @Test
    fun theSnapshotStaysPendingUntilTheTenantServerAcceptsIt() = runBlocking {
        // the tenant server on this machine, which the cloud setting points at
        var status = 503
        // Every request the stub receives, as path and body, in arrival order; only the last entry
        // is inspected at the end.
        val diterima = mutableListOf<Pair<String, String>>()
        // Port 0 lets the system pick a free port, read back through server.address.port when the
        // session URL is built.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            diterima += ex.requestURI.path to ex.requestBody.readBytes().decodeToString()
            // The status is read when each request arrives, so setting it to 200 later changes
            // only later replies; -1 means no response body.
            ex.sendResponseHeaders(status, -1)
            ex.close()
        }
        server.start()
        try {
            val session = SessionManager.getInstance()
            session.muEmail = "toko@contoh.id"
            session.userId = "ani"
            session.deviceId = "PC-1"
            session.cloudServerUrl = "http://127.0.0.1:${server.address.port}"
            DatabaseHelper.getDatabase().userDao().upsert(listOf(UserEntity("U1", "ani", "Ani", "1234", "KASIR")))

            // With the stub answering 503, the send fails and exactly one row stays in the
            // ready-to-send queue.
            assertFalse(AksiLogRunner.kirimSekarang().sukses)
            assertEquals(1, AksiLog.siapKirim().size)

            status = 200
            // The same pending row succeeds on retry; a second call then finds nothing left and
            // reports zero rows.
            assertEquals(AksiLogRunner.HasilKirim(1, true, "1 baris log aksi terkirim ke server."), AksiLogRunner.kirim())
            assertTrue(AksiLog.siapKirim().isEmpty())
            assertEquals(0, AksiLogRunner.kirim().jumlah)

            val (path, badan) = diterima.last()
            assertEquals("/t/toko@contoh.id/log-aksi", path)
            val json = Json.parseToJsonElement(badan).jsonObject
            assertEquals("PC-1", json["perangkat"]!!.jsonPrimitive.content)
            // The terminal value K1 is not set anywhere in this test.
            assertEquals("K1", json["terminal"]!!.jsonPrimitive.content)
            assertEquals("toko@contoh.id", json["tenant"]!!.jsonPrimitive.content)
            val potret = json["baris"]!!.jsonArray.single().jsonObject["detail"]!!.jsonPrimitive.content
            assertEquals("""{"AkunCategory":5,"AkunGroup":7,"AkunHeader":9,"Users":1}""", potret)
        } finally {
            server.stop(0)
        }
    }
}
