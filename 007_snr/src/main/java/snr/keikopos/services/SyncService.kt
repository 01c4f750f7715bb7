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
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.shared.repository.SyncProgress
import snr.keikopos.shared.repository.SyncTracker
import snr.sollero.services.SyncResult

/**
 * Keeps this device and its tenant server in step: one run at a time, in the background every
 * minute once started. Each run counts the rows waiting here and asks the tenant server
 * (BaseUrl.BASE_URL + "/sync") whether it takes them; the transfer of rows comes with the sync
 * server.
 */
class SyncService(private val asal: Any?) {
    var adopsiPengaturanPpob: (suspend () -> Unit)? = null

    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()
    private val _lastSyncResult = MutableStateFlow<SyncResult?>(null)
    val lastSyncResult: StateFlow<SyncResult?> = _lastSyncResult.asStateFlow()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val satuSatu = Mutex()
    private var latar: Job? = null

    fun startBackgroundSyncAsync() {
        if (latar?.isActive == true) return
        latar = scope.launch {
            while (isActive) {
                processPendingOnce()
                delay(60_000)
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
        withTimeoutOrNull(batasMs) { satuSatu.withLock { } }
    }

    suspend fun processPendingOnce(onProgress: (suspend (SyncProgress) -> Unit)? = null) = jalankan("Sinkron data tertunda", onProgress)
    suspend fun syncMasterData() = jalankan("Sinkron master data", null)
    suspend fun forceSyncMasterData(onProgress: suspend (SyncProgress) -> Unit) = jalankan("Unduh master data", onProgress)
    suspend fun syncTransactions(onProgress: suspend (SyncProgress) -> Unit) = jalankan("Unggah transaksi", onProgress)
    suspend fun resendMissingTransactions(onProgress: suspend (SyncProgress) -> Unit) = jalankan("Kirim ulang transaksi", onProgress)
    suspend fun forcePushMasterData(onProgress: suspend (SyncProgress) -> Unit) = jalankan("Unggah master data", onProgress)

    private suspend fun jalankan(aksi: String, onProgress: (suspend (SyncProgress) -> Unit)?) {
        if (!satuSatu.tryLock()) return
        _isSyncing.value = true
        SyncTracker.mulai()
        try {
            val tertunda = RepositoryHelper.syncRepositoryAda()?.unsyncedCountFlow?.first() ?: 0
            onProgress?.invoke(SyncProgress(aksi, 0, tertunda))
            SyncTracker.catat("$aksi: $tertunda baris menunggu")
            val hasil = withContext(Dispatchers.IO) {
                runCatching {
                    HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build().send(
                        HttpRequest.newBuilder(URI(BaseUrl.BASE_URL + "/sync")).timeout(Duration.ofSeconds(5)).GET().build(),
                        HttpResponse.BodyHandlers.discarding()
                    ).statusCode()
                }
            }
            _lastSyncResult.value = hasil.fold(
                { kode -> SyncResult(kode == 200, if (kode == 200) "$aksi: server siap" else "$aksi: server menjawab $kode") },
                { e -> SyncTracker.galat("$aksi: ${e.message}"); SyncResult(false, "$aksi: server sinkron tidak terjangkau") },
            )
            onProgress?.invoke(SyncProgress(aksi, tertunda, tertunda))
        } finally {
            _isSyncing.value = false
            satuSatu.unlock()
        }
    }
}
