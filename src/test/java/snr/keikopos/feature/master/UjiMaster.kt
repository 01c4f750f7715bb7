package snr.keikopos.feature.master

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.masukPengguna
import snr.keikopos.masukLisensiUji
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks

/**
 * The tenant's sync server on this machine: it has nothing to pull and takes no push yet, so the
 * rows stay waiting; it counts the sync requests it gets.
 */
class ServerSinkronUji {
    val sinkron = AtomicInteger()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val p = ex.requestURI.path
            val sinkronKe = p.contains("/sync/") || p.endsWith("/customer-batch") || p.endsWith("/supplier")
            if (sinkronKe) sinkron.incrementAndGet()
            if (sinkronKe && ex.requestMethod == "GET") {
                ex.sendResponseHeaders(200, 2)
                ex.responseBody.write("[]".toByteArray())
            } else ex.sendResponseHeaders(if (sinkronKe) 503 else 200, -1)
            ex.close()
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}"
}

/**
 * Behind the licence login (tier [tipe]): user "admin" of a level with every master-data right
 * logs in; the master sync then goes to a server on this machine.
 */
fun masukMasterUji(tipe: String = "Medium"): ServerSinkronUji {
    siapkanFolderUji()
    masukLisensiUji()
    val session = SessionManager.getInstance()
    session.muType = tipe
    runBlocking {
        val db = DatabaseHelper.getDatabase()
        db.hakAksesDao().upsert(listOf(HakAksesEntity("H-ADMIN", "ADMIN", "Barang,Jenis,Customer,Supplier,EDC,Biaya,Lokasi,Users,Akses,Perusahaan,Penjualan,Editing")))
        db.userDao().upsert(listOf(UserEntity("U-ADMIN", "admin", "Admin", "1234", "ADMIN")))
        check(masukPengguna(session, "Admin", "1234", false) == null)
    }
    val server = ServerSinkronUji()
    session.operationMode = "CLOUD_VPS"
    session.cloudServerUrl = server.url
    return server
}

/** The text field labelled [label]. */
fun ComposeContentTestRule.isian(label: String): SemanticsNodeInteraction = onNode(hasText(label) and hasSetTextAction())

fun ComposeContentTestRule.ketik(label: String, teks: String) = isian(label).run { terlihat(); performTextClearance(); performTextInput(teks) }

/** Clicks the first node showing [teks], once it shows: lists load from the database after the screen opens. */
fun ComposeContentTestRule.klik(teks: String) {
    tungguTeks(teks)
    onAllNodesWithText(teks).onFirst().run { terlihat(); performClick() }
}

/** Scrolls the node into view when it lies in a scrolled form. */
fun SemanticsNodeInteraction.terlihat() = runCatching { performScrollTo() }

fun SemanticsNodeInteraction.performTextInputSafe(teks: String) { performTextClearance(); performTextInput(teks) }

@OptIn(ExperimentalTestApi::class)
fun SemanticsNodeInteraction.tekanEnter() { requestFocus(); performKeyInput { pressKey(Key.Enter) } }

/** Lets the snackbars of earlier messages run out, so they cover no button. */
fun ComposeContentTestRule.lewatiPesan() = repeat(3) { mainClock.advanceTimeBy(5_000); waitForIdle() }
