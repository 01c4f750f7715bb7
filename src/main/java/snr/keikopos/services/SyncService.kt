/*
 * Every sync entry point goes through jalankan, which tries the Mutex without waiting, so a call
 * made during a run returns at once. pindahkanBaris does the work: it reads the waiting rows,
 * posts them per table through kirimKe, and marks them through tandai. It then pulls each table
 * through tarikTabel, starting from the version stored under sync_versi.<table>. All HTTP goes
 * through minta, which adds the session token and turns a non-2xx answer into a failure. Outcomes
 * reach the screen through isSyncing, lastSyncResult and SyncTracker.
 */
package snr.keikopos.services

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import snr.keikopos.db.maintenance.TABEL_SINKRON
import snr.keikopos.db.maintenance.bacaBarisSinkron
import snr.keikopos.db.maintenance.kondisiMenunggu
import snr.keikopos.db.maintenance.kunciBaris
import snr.keikopos.db.maintenance.tandaTerkirim
import snr.keikopos.db.maintenance.tandaiBarisTerkirim
import snr.keikopos.db.maintenance.tulisBarisSinkron
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.server.BatchPushResponse
import snr.keikopos.shared.repository.SyncKick
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.shared.repository.SyncProgress
import snr.keikopos.shared.repository.SyncTracker
import snr.sollero.services.SyncResult

/**
 * Keeps this device and its tenant server (BaseUrl.BASE_URL) in step: one run at a time, in the
 * background once started, each minute or sooner when this program asks (SyncKick) or the server
 * tells of new rows (EventStreamClient). A run pushes the rows waiting here and pulls what other
 * terminals pushed.
 */
class SyncService(private val asal: Any?) {
    var adopsiPengaturanPpob: (suspend () -> Unit)? = null

    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()
    private val _lastSyncResult = MutableStateFlow<SyncResult?>(null)
    val lastSyncResult: StateFlow<SyncResult?> = _lastSyncResult.asStateFlow()

    /**
     * The SupervisorJob keeps a failed child from cancelling the scope, so the background loop can
     * be launched again after it stops.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * It is held for a whole run: jalankan only tries it, and hentikanDanTunggu locks it just to
     * wait for the current run to end.
     */
    private val satuSatu = Mutex()
    private var latar: Job? = null

    fun startBackgroundSyncAsync() {
        if (latar?.isActive == true) return
        latar = scope.launch {
            while (isActive) {
                processPendingOnce()
                // This waits up to a minute for a new SyncKick request or a new stream event, then
                // loops either way. drop(1) skips the value each flow gives first on collection (a
                // StateFlow's current value), so only a real change wakes the loop early.
                withTimeoutOrNull(60_000) { merge(SyncKick.permintaan.drop(1), EventStreamClient.jumlahPull.drop(1)).first() }
            }
        }
    }

    fun stopBackgroundSync() {
        latar?.cancel()
        latar = null
    }

    /** Stops the background runs, waiting at most [batasMs] for a run under way. */
    suspend fun hentikanDanTunggu(batasMs: Long) {
        stopBackgroundSync()
        // Taking and releasing the lock returns once the current run lets go. The timeout only
        // stops this wait and does not cancel the run.
        withTimeoutOrNull(batasMs) { satuSatu.withLock { } }
    }

    suspend fun processPendingOnce(onProgress: (suspend (SyncProgress) -> Unit)? = null) = jalankan("Sinkron data tertunda", onProgress)
    suspend fun syncMasterData() = jalankan("Sinkron master data", null)
    suspend fun forceSyncMasterData(onProgress: suspend (SyncProgress) -> Unit) = jalankan("Unduh master data", onProgress, dariAwal = true)
    suspend fun syncTransactions(onProgress: suspend (SyncProgress) -> Unit) = jalankan("Unggah transaksi", onProgress)
    /**
     * TABEL_SINKRON minus the master tables leaves the transaction tables, so every row of those
     * is sent again.
     */
    suspend fun resendMissingTransactions(onProgress: suspend (SyncProgress) -> Unit) =
        jalankan("Kirim ulang transaksi", onProgress, semua = TABEL_SINKRON - TABEL_MASTER)
    /**
     * The names customer and supplier are added because pindahkanBaris checks for exactly those
     * names to send every customer and supplier row.
     */
    suspend fun forcePushMasterData(onProgress: suspend (SyncProgress) -> Unit) =
        jalankan("Unggah master data", onProgress, semua = TABEL_MASTER + "customer" + "supplier")

    /** The synced tables of master data; the others of [TABEL_SINKRON] hold transactions. */
    private val TABEL_MASTER = listOf(
        "Users", "Barang", "BarangVarian", "Stock", "BatchStock", "BarangFarmasi", "BarangHargaCustomer", "Rekanan", "Karyawan",
        "BillOfMaterials", "Expedisi", "Akun", "Jenis", "Lokasi", "Biaya", "EDC", "HakAkses", "CustomerType", "BoundedDevice",
    )

    /** A run: [semua] names the tables (and `customer`, `supplier`) whose every row is sent, not only those waiting. */
    private suspend fun jalankan(aksi: String, onProgress: (suspend (SyncProgress) -> Unit)?, dariAwal: Boolean = false, semua: List<String> = emptyList()) {
        // If a run is under way, this call returns at once without setting any result.
        if (!satuSatu.tryLock()) return
        _isSyncing.value = true
        SyncTracker.mulai()
        try {
            // This count is only logged. It is 0 when no sync repository exists.
            val tertunda = RepositoryHelper.syncRepositoryAda()?.unsyncedCountFlow?.first() ?: 0
            SyncTracker.catat("$aksi: $tertunda baris menunggu")
            // runCatching turns any network, HTTP status or JSON failure into the failure branch
            // below. Rows marked before the failure stay marked.
            val hasil = withContext(Dispatchers.IO) { runCatching { pindahkanBaris(dariAwal, semua) { n, total -> onProgress?.invoke(SyncProgress(aksi, n, total)) } } }
            _lastSyncResult.value = hasil.fold(
                { (kirim, tarik) ->
                    SyncTracker.catat("$aksi: $kirim baris terkirim, $tarik baris diterima")
                    // The run counts as a success only when SyncTracker.errors is empty. The
                    // number rejected shown is that list's size.
                    SyncResult(SyncTracker.errors.isEmpty(), "$aksi: $kirim terkirim, $tarik diterima, ${SyncTracker.errors.size} ditolak")
                },
                { e -> SyncTracker.galat("$aksi: ${e.message}"); SyncResult(false, "$aksi: server sinkron tidak terjangkau") },
            )
        } finally {
            // Releasing the flag and the lock in finally keeps a failed run from blocking later
            // runs.
            _isSyncing.value = false
            satuSatu.unlock()
        }
    }

    /**
     * Pushes the rows waiting here (customers, suppliers and the tables of [TABEL_SINKRON]; every row
     * of the tables [semua] names) and marks those the server stored (a refused one takes the
     * server's row), telling [maju] the rows sent of all to send; then pulls the rows other
     * terminals pushed since the last pull ([dariAwal]: all of them). Gives how many went each way.
     */
    private suspend fun pindahkanBaris(dariAwal: Boolean, semua: List<String>, maju: suspend (Int, Int) -> Unit): Pair<Int, Int> {
        val db = DatabaseHelper.getDatabase()
        val setting = AppSettingService()
        var kirim = 0
        // selectAfter(0) is the full send, used when the action names customer; otherwise only
        // unsynced rows are read.
        val pelanggan = if ("customer" in semua) db.customerDao().selectAfter(0) else db.customerDao().selectUnsynced()
        val pemasok = if ("supplier" in semua) db.supplierDao().selectAfter(0) else db.supplierDao().selectUnsynced()
        // The condition "1 = 1" reads every row of a table named in semua. The other tables read
        // only the rows matching kondisiMenunggu.
        val kiriman = TABEL_SINKRON.associateWith { bacaBarisSinkron(db, it, if (it in semua) "1 = 1" else kondisiMenunggu(it)) }
        // For example, 3 customers, 2 suppliers and 10 table rows give a total of 15, which maju
        // receives as (0, 15) and then as progress.
        val total = pelanggan.size + pemasok.size + kiriman.values.sumOf { it.size }
        var terkirim = 0
        maju(0, total)
        if (pelanggan.isNotEmpty()) {
            // Customers go in one batch post, while suppliers below are posted one request per
            // row.
            val jawab = json.decodeFromString<BatchPushResponse>(kirimKe("customer-batch", json.encodeToString(pelanggan)))
            kirim += tandai(pelanggan, jawab, "Customer", "customer", { it.id }, { it.rowVersion }) { db.customerDao().updateSyncStatus(it.id, it.rowVersion) }
            terkirim += pelanggan.size; maju(terkirim, total)
        }
        for (s in pemasok) {
            val jawab = json.decodeFromString<BatchPushResponse>(kirimKe("supplier", json.encodeToString(s)))
            kirim += tandai(listOf(s), jawab, "Supplier", "supplier", { it.id }, { it.rowVersion }) { db.supplierDao().updateSyncStatus(it.id, it.rowVersion) }
            maju(++terkirim, total)
        }
        for ((tabel, tunggu) in kiriman) {
            if (tunggu.isEmpty()) continue
            val jawab = json.decodeFromString<BatchPushResponse>(kirimKe("sync/$tabel", JsonArray(tunggu).toString()))
            kirim += tandai(tunggu, jawab, tabel, tabel, { kunciBaris(tabel, it) }, ::versiBaris) { tandaiBarisTerkirim(db, tabel, kunciBaris(tabel, it), versiBaris(it)) }
            terkirim += tunggu.size; maju(terkirim, total)
        }
        // The push time is stored only when the server accepted at least one row.
        if (kirim > 0) setting.setItem("sync_kirim_terakhir", DateTimeUtils.getCurrentDateTimeString())

        var tarik = 0
        // A pulled customer is written only where the local copy is not waiting to be sent
        // (isSynced 0). A row missing locally gives null, which is not 0, so it is inserted.
        tarik += tarikTabel<CustomerModel>("customer", dariAwal, { it.rowVersion }) { semua ->
            semua.forEach { if (db.customerDao().selectById(it.id)?.isSynced != 0) db.customerDao().upsert(it.copy(isSynced = 1)) }
        }
        tarik += tarikTabel<SupplierModel>("supplier", dariAwal, { it.rowVersion }) { semua ->
            semua.forEach { if (db.supplierDao().selectById(it.id)?.isSynced != 0) db.supplierDao().upsert(it.copy(isSynced = 1)) }
        }
        for (tabel in TABEL_SINKRON) {
            tarik += tarikTabel<JsonObject>(tabel, dariAwal, ::versiBaris) { semua ->
                val menunggu = bacaBarisSinkron(db, tabel, kondisiMenunggu(tabel)).map { kunciBaris(tabel, it) }.toSet()
                val (tanda, terkirim) = tandaTerkirim(tabel)
                tulisBarisSinkron(db, tabel, semua.filter { kunciBaris(tabel, it) !in menunggu }.map { JsonObject(it + (tanda to JsonPrimitive(terkirim))) })
            }
        }
        // The pull time is stored on every run that reaches this point, even when nothing was
        // pulled.
        setting.setItem("sync_tarik_terakhir", DateTimeUtils.getCurrentDateTimeString())
        return kirim to tarik
    }

    /**
     * Marks each row the server stored. A refused one is reported and waits no more: the pull of
     * [jalur] goes back to its row version, so it takes the server's row.
     */
    private suspend fun <E> tandai(
        baris: List<E>, jawab: BatchPushResponse, tabel: String, jalur: String, idOf: (E) -> String, versiOf: (E) -> Long, tandaiSatu: suspend (E) -> Unit,
    ): Int {
        val ditolak = jawab.ditolak.associateBy { it.id }
        val setting = AppSettingService()
        baris.forEach { b ->
            ditolak[idOf(b)]?.let {
                SyncTracker.galat("$tabel ${idOf(b)} ditolak: ${it.alasan}; diganti baris server")
                // Lowering the stored mark to the refused row's version makes the pull later in
                // this run fetch the server's row again. For example, a mark of 120 and a refused
                // row at version 95 store 95. A missing mark reads as 0 and stays 0.
                val sejak = setting.getItem("sync_versi.$jalur")?.toLongOrNull() ?: 0L
                setting.setItem("sync_versi.$jalur", minOf(sejak, versiOf(b)).toString())
            }
            // Every row is marked sent, refused ones included, so none of them waits to be pushed
            // again.
            tandaiSatu(b)
        }
        // The count returned is the server's accepted number, not the number of rows posted.
        return jawab.diterima
    }

    /**
     * A row without a numeric rowVersion counts as version 0.
     */
    private fun versiBaris(b: JsonObject) = b["rowVersion"]?.jsonPrimitive?.longOrNull ?: 0L

    /** The rows of [tabel] the server holds past this tenant's last pull; the mark moves past them. */
    private suspend inline fun <reified E> tarikTabel(tabel: String, dariAwal: Boolean, rowVersionOf: (E) -> Long, simpan: (List<E>) -> Unit): Int {
        val setting = AppSettingService()
        val kunci = "sync_versi.$tabel"
        // With dariAwal the pull starts from 0, so the server's whole table is fetched.
        val sejak = if (dariAwal) 0L else setting.getItem(kunci)?.toLongOrNull() ?: 0L
        val baris = json.decodeFromString<List<E>>(minta(HttpRequest.newBuilder(URI("${BaseUrl.BASE_URL}/sync/$tabel?sejak=$sejak")).GET()))
        simpan(baris)
        // The mark moves only after simpan succeeds, to the highest version pulled. If simpan
        // throws, or the answer is empty, the next pull asks from the same point.
        baris.maxOfOrNull(rowVersionOf)?.let { setting.setItem(kunci, it.toString()) }
        return baris.size
    }

    private fun kirimKe(jalur: String, badan: String): String = minta(
        HttpRequest.newBuilder(URI("${BaseUrl.BASE_URL}/$jalur")).header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(badan))
    )

    /** Sends a request with the tenant's licence token; an answer other than 2xx fails the run. */
    private fun minta(permintaan: HttpRequest.Builder): String {
        val jawaban = http.send(
            permintaan.header("Authorization", "Bearer ${SessionManager.getInstance().jwtToken.orEmpty()}")
                .timeout(Duration.ofSeconds(15)).build(),
            HttpResponse.BodyHandlers.ofString(),
        )
        // check throws IllegalStateException, which the runCatching in jalankan reports as an
        // unreachable server.
        check(jawaban.statusCode() in 200..299) { "server menjawab ${jawaban.statusCode()}" }
        return jawaban.body()
    }

    /**
     * Connecting is limited to 5 seconds, and each request in minta to 15 seconds.
     */
    private val http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build()
    /**
     * ignoreUnknownKeys lets server fields that the models lack pass without failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }
}
