/*
 * Exercises the client's sync against the program's own server running in this JVM, with each test
 * instance using a fresh tenant seeded with licence token tok. A second client is simulated by
 * pointing the keiko.data system property at another temporary folder, making the tenant active
 * there and seeding the server registry again, after which DatabaseHelper.getDatabase() is used as
 * that folder's database. Tests drive BackgroundSyncManager's sync and force actions, then compare
 * rows on the first folder, the second folder and the server's tenant database. Helper functions
 * wait for syncs, force reports or controller coroutines to finish before anything is asserted.
 */
package snr.keikopos.services

import androidx.room.useReaderConnection
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.db.entities.KasEntity
import snr.keikopos.feature.master.controller.BiayaController
import snr.keikopos.feature.master.controller.EDCController
import snr.keikopos.feature.transaksi.retur.ReturController
import snr.keikopos.db.maintenance.TABEL_SINKRON
import snr.keikopos.db.maintenance.TANDA_SINKRON
import snr.keikopos.db.maintenance.bacaBarisSinkron
import snr.keikopos.db.maintenance.kunciSinkron
import snr.keikopos.db.maintenance.tulisBarisSinkron
import snr.keikopos.models.BarangModel
import snr.keikopos.models.JenisModel
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.JenisRepository
import snr.keikopos.shared.repository.SyncProgress
import snr.keikopos.shared.repository.SyncTracker
import snr.keikopos.masukLisensiUji
import snr.keikopos.models.CustomerModel
import snr.keikopos.server.mintaUji
import snr.keikopos.server.portUji
import snr.keikopos.server.tenantDbUji
import snr.keikopos.server.tenantUji
import snr.keikopos.shared.repository.versiSimpanOperator

/** The client's sync against the program's own server on this machine. */
class SinkronKlienTest {
    /**
     * The tenant email contains System.nanoTime, so each test instance starts from its own tenant
     * on the shared server.
     */
    private val email = tenantUji()
    private val json = Json

    init {
        // Makes the tenant active and logs in its licence, then points the session at the local
        // server in CLOUD_VPS mode. It uses the same token the registry was seeded with.
        AppSettingService().tenantAktif = email
        masukLisensiUji(email)
        SessionManager.getInstance().apply {
            operationMode = "CLOUD_VPS"
            cloudServerUrl = "http://127.0.0.1:$portUji"
            jwtToken = "tok"
        }
    }

    @Test
    fun aCustomerSavedOnOneDataFolderShowsOnAnotherAfterASync() = runBlocking {
        // Rows are upserted directly with a version from versiSimpanOperator(0); the first sync
        // must send them, shown by the customer's isSynced turning to 1.
        DatabaseHelper.getDatabase().customerDao().upsert(CustomerModel("C1", "C0001", "Ani", rowVersion = versiSimpanOperator(0)))
        DatabaseHelper.getDatabase().barangDao().upsert(BarangEntity("B1", "K01", "Kopi", rowVersion = versiSimpanOperator(0)))
        BackgroundSyncManager.triggerImmediateSyncAndWait()
        assertEquals(1, DatabaseHelper.getDatabase().customerDao().selectById("C1")!!.isSynced)

        // the second program: its own data folder, the same tenant and server
        System.setProperty("keiko.data", Files.createTempDirectory("keiko-kedua").toString())
        // keiko.data now names an empty folder, so the calls below set up the tenant there; the
        // sync that follows can only fill it from the server.
        AppSettingService().tenantAktif = email
        seedRegistryServerLokal(email, "tok")
        BackgroundSyncManager.triggerImmediateSyncAndWait()
        val ani = DatabaseHelper.getDatabase().customerDao().selectById("C1")!!
        assertEquals("Ani" to 1, ani.nama to ani.isSynced)
        assertEquals("Kopi", DatabaseHelper.getDatabase().barangDao().selectByKode("K01")!!.nama)
        assertTrue(BackgroundSyncManager.lastSyncResult.value!!.success)

        // the operator's "Download Sekarang (Master Data)": everything again, with its report
        val laporan = paksa(BackgroundSyncManager::forcePullAllMasterData)
        assertEquals("Unduh master data: 0 terkirim, 2 diterima, 0 ditolak", laporan.message)
    }

    @Test
    fun aRowOfEverySyncedTableMovesToAnotherDataFolderAndNothingStaysWaiting() = runBlocking {
        val db = DatabaseHelper.getDatabase()
        JenisRepository().saveJenis(JenisModel("J1", "KP", "Kopi"))
        // Writes one pending row into every table in TABEL_SINKRON, so a single sync must carry a
        // row of each table; the error list and unsynced count checks show none failed or stayed
        // behind.
        TABEL_SINKRON.forEach { tulisBarisSinkron(db, it, listOf(barisMenunggu(db, it))) }
        BackgroundSyncManager.triggerImmediateSyncAndWait()
        assertEquals(listOf<String>(), SyncTracker.errors)
        assertEquals(0, db.syncDao().countUnsynced().first())

        System.setProperty("keiko.data", Files.createTempDirectory("keiko-kedua").toString())
        AppSettingService().tenantAktif = email
        seedRegistryServerLokal(email, "tok")
        BackgroundSyncManager.triggerImmediateSyncAndWait()
        val kedua = DatabaseHelper.getDatabase()
        // Lists every synced table whose R-<table> row, looked up by that table's key column, is
        // missing in the second folder; an empty list means every row arrived.
        val hilang = TABEL_SINKRON.filter { bacaBarisSinkron(kedua, it, "${kunciSinkron(it)} = ?", "R-$it").isEmpty() }
        assertEquals(listOf<String>(), hilang)
        assertEquals("Kopi", kedua.jenisDao().selectByKode("KP")!!.nama)
        assertEquals(0, kedua.syncDao().countUnsynced().first())
    }

    /** A row of [tabel] keyed R-<tabel>, every column filled as its type asks, waiting to be sent. */
    private suspend fun barisMenunggu(db: KeikoDatabase, tabel: String): JsonObject {
        val kolom = db.useReaderConnection { c ->
            c.usePrepared("PRAGMA table_info($tabel)") { s ->
                buildMap { while (s.step()) put(s.getText(1), when (s.getText(2)) { "INTEGER" -> JsonPrimitive(0); "REAL" -> JsonPrimitive(0.0); else -> JsonPrimitive("R-$tabel") }) }
            }
        }
        // Tables listed in TANDA_SINKRON use their own flag column and pending value; every other
        // table is marked pending through isSynced = 0.
        val tanda = TANDA_SINKRON[tabel]?.let { it.first to JsonPrimitive(it.second) } ?: ("isSynced" to JsonPrimitive(0))
        // Later map entries replace earlier ones, so the key, rowVersion and pending flag override
        // whatever the type-based fill put in those columns.
        return JsonObject(kolom + (kunciSinkron(tabel) to JsonPrimitive("R-$tabel")) + ("rowVersion" to JsonPrimitive(versiSimpanOperator(0))) + tanda)
    }

    @Test
    fun aStaleEditIsRefusedOnceAndThenTakesTheServersRow() = runBlocking {
        val db = DatabaseHelper.getDatabase()
        BarangRepository().saveBarang(BarangModel("B1", "K01", "Kopi"))
        BackgroundSyncManager.triggerImmediateSyncAndWait()
        // edited here, then another terminal's edit of the same row reaches the server first
        BarangRepository().saveBarang(BarangModel("B1", "K01", "Kopi Hitam"))
        // The busy-wait below runs until the wall clock in milliseconds passes this local version,
        // so the server edit made next happens strictly after it.
        val versi = db.barangDao().selectByKode("K01")!!.rowVersion
        while (System.currentTimeMillis() <= versi) Thread.onSpinWait()
        // Takes the server's copy of B1 and posts it back with a new name straight to the sync
        // endpoint. This acts as another terminal's edit reaching the server first.
        val diServer = bacaBarisSinkron(tenantDbUji(email), "Barang", "id = ?", "B1").single()
        mintaUji("/t/$email/sync/Barang", JsonArray(listOf(JsonObject(diServer + ("nama" to JsonPrimitive("Kopi Susu"))))).toString())

        BackgroundSyncManager.triggerImmediateSyncAndWait()
        // Exactly one error: the local edit is refused as stale, citing the local version, and the
        // server row replaces it; a second sync then reports nothing.
        val galat = SyncTracker.errors.single()
        assertTrue(galat, galat.startsWith("Barang B1 ditolak: Barang basi: versi $versi") && galat.endsWith("; diganti baris server"))
        val b = db.barangDao().selectByKode("K01")!!
        assertEquals("Kopi Susu" to 1, b.nama to b.isSynced)
        BackgroundSyncManager.triggerImmediateSyncAndWait()
        assertEquals(listOf<String>(), SyncTracker.errors)
    }

    @Test
    fun anItemEditedOnTheSecondClientFromItsOlderCopyIsRefusedOnceShownAndTakesTheServersRow() = runBlocking {
        // The first folder's path is kept so keKlien can switch back to it.
        val satu = System.getProperty("keiko.data")
        val dua = Files.createTempDirectory("keiko-kedua").toString()
        BarangRepository().saveBarang(BarangModel("B1", "K01", "Kopi", harga = 1000.0))
        BackgroundSyncManager.triggerImmediateSyncAndWait()
        keKlien(dua)
        BackgroundSyncManager.triggerImmediateSyncAndWait()
        keKlien(satu)
        // Folder one raises the price to 2000 and syncs it, while folder two still holds the 1000
        // copy it pulled earlier.
        BarangRepository().saveBarang(BarangModel("B1", "K01", "Kopi", harga = 2000.0))
        BackgroundSyncManager.triggerImmediateSyncAndWait()

        keKlien(dua)
        BarangRepository().saveBarang(BarangModel("B1", "K01", "Kopi", harga = 3000.0))
        // Folder two edits its older copy to 3000; the forced transaction pull refuses it once,
        // and the row ends as the server's 2000, synced.
        val laporan = paksa(BackgroundSyncManager::forcePullTransactions)
        BackgroundSyncManager.triggerImmediateSyncAndWait()
        assertEquals(listOf<String>(), SyncTracker.errors)
        assertTrue(laporan.message, laporan.message.endsWith("1 ditolak") && laporan.errorLog.single().startsWith("Barang B1 ditolak: Barang basi"))
        val b = DatabaseHelper.getDatabase().barangDao().selectByKode("K01")!!
        assertEquals(2000.0 to 1, b.harga to b.isSynced)
    }

    /** Runs a force action of Tools → Setting and waits for its report. */
    private suspend fun paksa(aksi: () -> Unit): ForceSyncReport {
        // Captures the report present before the action, so the wait below accepts only a
        // different report object, compared by identity, not a leftover one.
        val lalu = BackgroundSyncManager.forceSyncReport.value
        aksi()
        // Fails after 30 seconds if no new report appears; the filter already excludes null, so
        // the result is non-null.
        return withTimeout(30_000) { BackgroundSyncManager.forceSyncReport.first { it != null && it !== lalu } }!!
    }

    /**
     * Switches to another client folder without syncing: sets keiko.data, makes the tenant active
     * there and seeds the server registry again.
     */
    private fun keKlien(folder: String) {
        System.setProperty("keiko.data", folder)
        AppSettingService().tenantAktif = email
        seedRegistryServerLokal(email, "tok")
    }

    @Test
    fun theResendSendsTransactionRowsMarkedSentAndTheUploadEveryMasterRowCountingThem() = runBlocking {
        val db = DatabaseHelper.getDatabase()
        // The Kas row is already flagged isSynced = 1, and so are the customer and the item, so an
        // ordinary sync would not pick any of them up.
        tulisBarisSinkron(db, "Kas", listOf(JsonObject(barisMenunggu(db, "Kas") + ("isSynced" to JsonPrimitive(1)))))
        db.customerDao().upsert(CustomerModel("C1", "C0001", "Ani", isSynced = 1))
        db.barangDao().upsert(BarangEntity("B1", "K01", "Kopi", isSynced = 1))
        val server = tenantDbUji(email)

        // The resend covers transaction rows only: the Kas row reaches the server and progress
        // shows one of one, while the item stays absent there.
        paksa(BackgroundSyncManager::forceResendMissingTransactions)
        assertEquals(SyncProgress("Kirim ulang transaksi", 1, 1), BackgroundSyncManager.syncProgress.value)
        assertEquals(1, bacaBarisSinkron(server, "Kas", "id = ?", "R-Kas").size)
        assertEquals(null, server.barangDao().selectByKode("K01"))

        // The master push uploads both master rows regardless of their flag, counted as two of
        // two.
        paksa(BackgroundSyncManager::forcePushMasterData)
        assertEquals(SyncProgress("Unggah master data", 2, 2), BackgroundSyncManager.syncProgress.value)
        assertEquals("Ani" to "Kopi", server.customerDao().selectById("C1")!!.nama to server.barangDao().selectByKode("K01")!!.nama)
    }

    @Test
    fun thePickerPagesTheServersCatalogueAndActionLogsReachTheServer() = runBlocking {
        val server = tenantDbUji(email)
        server.barangDao().upsert(BarangEntity("B1", "K01", "Kopi Susu"))
        // The only matching item exists only in the server's database, so finding K01 shows the
        // catalogue page is served from the server.
        val halaman = RepositoryHelper.switcher.getKatalogHalaman("susu", "", 20, 0)
        assertEquals(listOf("K01"), halaman.items.map { it.kode })

        // a push from another terminal: the server's event stream tells this one to pull
        EventStreamClient.start()
        // Posts a customer every 500 ms until the event stream client has counted a pull, giving
        // up after 30 s. Repeating the post means one made before the stream is listening does not
        // leave the test waiting.
        withTimeout(30_000) {
            do mintaUji("/t/$email/customer", json.encodeToString(CustomerModel("C8", "C0008", "Eko")))
            while (withTimeoutOrNull(500) { EventStreamClient.jumlahPull.first { it > 0 } } == null)
        }
        EventStreamClient.stop()

        DatabaseHelper.getDatabase().customerDao().upsert(CustomerModel("C9", "C0009", "Dewi"))
        // the send-now button: a tenant snapshot goes to the server and is kept in the tenant's database
        assertTrue(AksiLogRunner.kirimSekarang().sukses)
        // Counts AksiLog rows with aksi 'potret' in the server's tenant database; exactly one
        // shows the snapshot was stored there.
        val potret = server.useReaderConnection { c -> c.usePrepared("SELECT COUNT(*) FROM AksiLog WHERE aksi = 'potret'") { s -> s.step(); s.getLong(0) } }
        assertEquals(1L, potret)
    }

    /** Syncs until nothing waits here and no run (a save's own too) is under way. */
    private suspend fun kirimSemua() = withTimeout(30_000) {
        // Loops while rows wait or a sync is running, pausing 100 ms each time. A save may start
        // its own sync, which the unsynced count alone would not show.
        while (DatabaseHelper.getDatabase().syncDao().countUnsynced().first() > 0 || BackgroundSyncManager.isSyncing.value) {
            BackgroundSyncManager.triggerImmediateSyncAndWait()
            delay(100)
        }
    }

    /** The second program: its own data folder, the same tenant and server, after its first sync. */
    private suspend fun programKedua() {
        // Like keKlien, but with a new temporary folder and one sync afterwards, so the folder
        // starts from what the server holds.
        System.setProperty("keiko.data", Files.createTempDirectory("keiko-kedua").toString())
        AppSettingService().tenantAktif = email
        seedRegistryServerLokal(email, "tok")
        BackgroundSyncManager.triggerImmediateSyncAndWait()
    }

    private suspend fun CoroutineScope.tunggu() {
        // Joins every active child job of the scope and repeats until none is active, since a
        // finished job may have launched new children.
        while (true) this.coroutineContext[Job]!!.children.filter { it.isActive }.toList().ifEmpty { return }.joinAll()
    }

    @Test
    fun aBiayaAndAnEdcSavedOnOneDataFolderShowInTheOtherOnesScreens() = runBlocking {
        SessionManager.getInstance().userId = "U1"
        val sc = CoroutineScope(Dispatchers.Default)
        // Both controllers share scope sc, so tunggu can wait for every load and save they launch.
        fun layar() = BiayaController(RepositoryHelper.switcher, SessionManager.getInstance(), sc) to EDCController(RepositoryHelper.switcher, SessionManager.getInstance(), sc)
        val (biaya, edc) = layar()
        biaya.muatData(); edc.muatData(); sc.tunggu()
        biaya.biayaItem = biaya.biayaItem.copy(nama = "Listrik")
        edc.edcItem = edc.edcItem.copy(bank = "BCA")
        // Keeps the code and account number the screens assigned, to find the same records in the
        // second folder's lists.
        val kode = biaya.biayaItem.kode to edc.edcItem.noAccount
        biaya.simpanBiaya(); edc.simpanEDC(); sc.tunggu()
        kirimSemua()

        programKedua()
        val (biaya2, edc2) = layar()
        biaya2.muatData(); edc2.muatData(); sc.tunggu()
        assertEquals(listOf("Listrik"), biaya2.listBiaya.filter { it.kode == kode.first }.map { it.nama })
        assertEquals(listOf("BCA"), edc2.listEDC.filter { it.noAccount == kode.second }.map { it.bank })
    }

    @Test
    fun theWaitingCountCountsACashRowWaiting() = runBlocking {
        val db = DatabaseHelper.getDatabase()
        // Counts relative to the starting value, so rows left by setup do not matter; the upsert
        // alone must raise the count by one.
        val awal = db.syncDao().countUnsynced().first()
        db.kasDao().upsert(KasEntity("KS1", "KK1", "2026-12-17", "KELUAR", "5211011001", 10_000.0))
        assertEquals(awal + 1, db.syncDao().countUnsynced().first())
    }

    @Test
    fun aReturnSavedOnOneDataFolderLowersWhatTheOtherMayStillReturn() = runBlocking {
        val db = DatabaseHelper.getDatabase()
        // Sale PJ1 holds 3 of item K1; returning 2 leaves 1 returnable.
        db.jualDao().upsertHead(JualHeadEntity("JH-PJ1", "PJ1", "2026-12-01", customer = "C1", lokasi = "TK"))
        db.jualDao().upsertDetails(listOf(JualDetailEntity("PJ1", "K1", "Kaos", 3.0, 10_000.0, lokasi = "TK", id = "D1")))
        // The return number carries this terminal id, checked below as the prefix RJT9.
        SessionManager.getInstance().terminalId = "T9"
        val retur = ReturController("JUAL", CoroutineScope(Dispatchers.Default))
        retur.noFaktur = "PJ1"
        retur.muatFaktur().join()
        retur.qtyRetur[0] = "2"
        retur.simpan().join()
        val no = db.returDao().selectRiwayat("JUAL").single().noTrx
        assertTrue(no, no.startsWith("RJT9"))
        kirimSemua()

        programKedua()
        val kedua = ReturController("JUAL", CoroutineScope(Dispatchers.Default))
        kedua.muat().join()
        assertEquals(listOf(no), kedua.daftar.map { it.noTrx })
        kedua.noFaktur = "PJ1"
        kedua.muatFaktur().join()
        // The second folder sees the first folder's return and computes 3 − 2 = 1 still
        // returnable.
        assertEquals(listOf(1.0), kedua.sisaQty)
    }

    @Test
    fun twoTerminalsReturnsOfOneDayPostTwoJournalsAndDeletingOneUnpostsOnlyItsOwn() = runBlocking {
        // The two folder paths are kept so keKlien can switch between them.
        val satu = System.getProperty("keiko.data")
        DatabaseHelper.getDatabase().jualDao().upsertHead(JualHeadEntity("JH-PJ1", "PJ1", "2026-12-01", customer = "C1", lokasi = "TK"))
        DatabaseHelper.getDatabase().jualDao().upsertDetails(listOf(JualDetailEntity("PJ1", "K1", "Kaos", 3.0, 10_000.0, lokasi = "TK", id = "D1")))
        kirimSemua()
        programKedua()
        val dua = System.getProperty("keiko.data")
        // Each call sets the terminal id, loads PJ1 and returns 1 piece, so the return number
        // carries that terminal's id.
        suspend fun retur(terminal: String) = ReturController("JUAL", CoroutineScope(Dispatchers.Default)).apply {
            SessionManager.getInstance().terminalId = terminal
            noFaktur = "PJ1"; muatFaktur().join(); qtyRetur[0] = "1"; simpan().join()
        }
        // each posts a return before it hears of the other's
        retur("K2")
        // K2 returns in folder two, then K1 returns in folder one and syncs, and folder two syncs
        // after it; neither saw the other's return before saving.
        keKlien(satu)
        retur("K1")
        kirimSemua()
        keKlien(dua)
        kirimSemua()
        // Maps each server journal with refType Retur by the first four characters of its refId,
        // RJK1 or RJK2, to its isPosted flag.
        suspend fun diServer() = tenantDbUji(email).jurnalHeadDao().selectAll().filter { it.refType == "Retur" }.associate { it.refId.take(4) to it.isPosted }
        assertEquals(mapOf("RJK1" to 1, "RJK2" to 1), diServer())

        val k2 = ReturController("JUAL", CoroutineScope(Dispatchers.Default))
        k2.muat().join()
        // Deletes only K2's return; after the sync its journal is unposted (0), while K1's stays
        // posted (1).
        k2.hapus(k2.daftar.single { it.noTrx.startsWith("RJK2") }).join()
        kirimSemua()
        assertEquals(mapOf("RJK1" to 1, "RJK2" to 0), diServer())
    }
}
