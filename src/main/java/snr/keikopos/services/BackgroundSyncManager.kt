package snr.keikopos.services

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import snr.keikopos.getPlatform
import snr.keikopos.data.SessionManager
import snr.keikopos.platform.BuildKonfig
import snr.keikopos.shared.repository.AksiLog
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.shared.repository.SyncProgress
import snr.keikopos.shared.repository.SyncTracker
import snr.sollero.services.SyncResult

/**
 * Background Sync Manager untuk koordinasi sync operations
 * Menggunakan Coroutines untuk cross-platform background work
 */
object BackgroundSyncManager {
    
    /**
     * This is a var because stop() cancels the scope and start() replaces it. SupervisorJob keeps
     * one failing child, such as the aksi_log loop, from cancelling the other launched work. Until
     * start() recreates it, anything launched on a cancelled scope is cancelled before its body
     * runs.
     */
    private var scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val _syncProgress = MutableStateFlow(SyncProgress())
    val syncProgress: StateFlow<SyncProgress> = _syncProgress.asStateFlow()

    /** Status hasil force sync terakhir — dipakai UI untuk menampilkan jendela
     *  ringkasan. Jendela HANYA tampil saat operator menekan tombol sync, bukan
     *  dari sync otomatis (background/auto). */
    private val _forceSyncReport = MutableStateFlow<ForceSyncReport?>(null)
    val forceSyncReport: StateFlow<ForceSyncReport?> = _forceSyncReport.asStateFlow()

    /** Titik pasang impor pengaturan PPOB untuk [SyncService]. */
    var adopsiPengaturanPpob: (suspend () -> Unit)? = null

    /**
     * The forwarding lambda reads adopsiPengaturanPpob each time it is invoked, so a hook assigned
     * after this object is initialised still reaches SyncService. While the hook is null, the call
     * does nothing.
     */
    val syncService = SyncService(null).also { s ->
        s.adopsiPengaturanPpob = { adopsiPengaturanPpob?.invoke() }
    }
    
    val isSyncing = syncService.isSyncing
    val lastSyncResult = syncService.lastSyncResult
    
    /** Jalankan aksi force-sync + susun ringkasan untuk jendela hasil. */
    private suspend fun runForceSync(
        action: String,
        block: suspend (suspend (SyncProgress) -> Unit) -> Unit
    ) {
        // Clear the previous report first so the UI cannot show an old summary while this run is
        // in progress.
        _forceSyncReport.value = null
        _syncProgress.value = SyncProgress()
        block { p -> _syncProgress.value = p }
        // If the service left no result, the report still appears, with success = false and a
        // fallback message.
        val result = syncService.lastSyncResult.value ?: SyncResult(false, "Sync selesai tanpa hasil.")
        _forceSyncReport.value = ForceSyncReport(
            action = action,
            success = result.success,
            message = result.message,
            summary = SyncTracker.summary.toList(),
            errorLog = SyncTracker.errors.toList()
        )
    }
    
    private var isStarted = false
    
    /**
     * Cek apakah sudah ada user yang login secara sah.
     * BackgroundSyncManager TIDAK boleh berjalan sebelum user login.
     * Mode STAND_ALONE dianggap tanpa sesi, sehingga sync dilewati.
     */
    private fun adaSesiLogin(): Boolean =
        !SessionManager.getInstance().muEmail.isNullOrBlank() &&
        SessionManager.getInstance().operationMode != "STAND_ALONE"
    
    /**
     * Start background sync operations
     * GUARD: jangan jalankan kalau belum ada user yang login
     */
    fun start() {
        // Repeated calls do nothing until stop() or stopDanTunggu() resets the flag.
        if (isStarted) return
        
        // ✅ GUARD UTAMA: Jangan sync sebelum login
        if (!adaSesiLogin()) {
            println("[BackgroundSyncManager] start() dilewati — email='${SessionManager.getInstance().muEmail}' mode='${SessionManager.getInstance().operationMode}'")
            // isStarted stays false here, so a later start() after login can still go ahead.
            return
        }

        println("[BackgroundSyncManager] start() — mode='${SessionManager.getInstance().operationMode}'")

        // Buat ulang scope bila sebelumnya dibatalkan (mis. setelah stop)
        // supaya launch di bawah tidak gagal dengan "Job was cancelled".
        if (!scope.isActive) scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        // The flag is set only after the session check and the fresh scope, so a skipped start()
        // never counts as started.
        isStarted = true

        // Pasang identitas perangkat/tenant/versi ke logger error.
        pasangIdentitasLog()

        // Start periodic sync
        syncService.startBackgroundSyncAsync()

        // Mulai jadwal ambil harga PPOB
        PpobPriceSyncScheduler.start(scope)

        // SSE event-stream
        EventStreamClient.start()

        // Worker PULL aksi_log: jalan sekali di awal, lalu setiap 15 menit.
        scope.launch {
            // The loop ends only when the scope is cancelled. delay() is the cancellation point.
            // 15 * 60 * 1000 = 900,000 ms.
            while (true) {
                AksiLogRunner.jalankanSekali()
                delay(15 * 60 * 1000L)
            }
        }
    }
    
    /**
     * Failures are only printed, so a logging setup error never stops sync from starting. A null
     * email becomes an empty tenant.
     */
    private fun pasangIdentitasLog() {
        try {
            AppErrorLog.perangkat = getPlatform().name
            AppErrorLog.tenant = SessionManager.getInstance().muEmail ?: ""
            AppErrorLog.appVersion = BuildKonfig.APP_VERSION
            AksiLogRunner.pasangIdentitas()
        } catch (e: Exception) {
            println("[BackgroundSyncManager] gagal memasang identitas log: ${e.message}")
        }
    }

    /**
     * Stop background sync operations
     */
    fun stop() {
        PpobPriceSyncScheduler.stop()
        EventStreamClient.stop()
        syncService.stopBackgroundSync()
        // The scheduler, the SSE client and the periodic sync are stopped before the scope is
        // cancelled. The scope is recreated in start().
        scope.cancel()
        isStarted = false
        // scope dibuat ulang di start() supaya sync bisa jalan lagi setelah login ulang
    }

    /**
     * Matikan worker background dan tunggu sync yang sedang berjalan
     * berhenti (dibatasi [batasMs]) sebelum scope dibatalkan.
     */
    suspend fun stopDanTunggu(batasMs: Long = 15_000L) {
        PpobPriceSyncScheduler.stop()
        EventStreamClient.stop()
        // Waits up to batasMs for the running sync to finish before the scope is cancelled.
        syncService.hentikanDanTunggu(batasMs)
        scope.cancel()
        isStarted = false
    }

    /**
     * Trigger immediate sync for pending transactions.
     * Hanya boleh dipanggil bila ada sesi login aktif.
     */
    fun triggerImmediateSync() {
        if (!adaSesiLogin()) {
            println("[BackgroundSyncManager] Lewati sync: belum ada sesi login")
            return
        }

        // Pastikan SSE aktif walau start() tidak dipanggil ulang.
        EventStreamClient.start()

        // This also restarts periodic sync and re-sets log identity, so an immediate trigger works
        // even if start() was skipped.
        syncService.startBackgroundSyncAsync()
        pasangIdentitasLog()
        println("[BackgroundSyncManager] Triggering immediate sync...")
        if (!scope.isActive) scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        scope.launch {
            syncService.processPendingOnce()
        }
    }

    /**
     * Proses transaksi pending sekali dan tunggu sampai selesai;
     * progres diteruskan ke [syncProgress].
     */
    suspend fun triggerImmediateSyncAndWait() {
        if (!adaSesiLogin()) {
            println("[BackgroundSyncManager] Lewati sync (await): belum ada sesi login")
            return
        }
        println("[BackgroundSyncManager] Triggering immediate sync (await)...")
        // Reset progres SEBELUM sync berjalan supaya progress bar dimulai dari 0.
        _syncProgress.value = SyncProgress()
        // Runs in the caller's coroutine, so this function returns only after the pending work has
        // finished.
        syncService.processPendingOnce { p -> _syncProgress.value = p }
    }

    /**
     * Trigger force master data sync
     */
    fun triggerMasterSync() {
        println("[BackgroundSyncManager] Triggering master data sync...")
        scope.launch {
            syncService.syncMasterData()
        }
    }

    /**
     * Trigger force pull semua master data dan tampilkan ringkasan hasilnya.
     */
    fun forcePullAllMasterData() {
        AksiLog.catat("force_pull_master", "Sync", detail = "manual oleh operator")
        println("[BackgroundSyncManager] Triggering FORCE master data sync...")
        scope.launch {
            // Only the force actions go through runForceSync, so only operator-triggered syncs
            // produce a report.
            runForceSync("Download Sekarang (Master Data)") { onProgress ->
                syncService.forceSyncMasterData(onProgress)
            }
        }
    }

    /**
     * Trigger force pull for transactions from server
     */
    fun forcePullTransactions() {
        AksiLog.catat("force_pull_transaksi", "Sync", detail = "manual oleh operator")
        println("[BackgroundSyncManager] Triggering FORCE pull for transactions...")
        scope.launch {
            runForceSync("Download Sekarang (Transaksi)") { onProgress ->
                syncService.processPendingOnce(onProgress = onProgress)
            }
        }
    }

    /**
     * Trigger force sync pushing local transactions to server
     */
    fun forcePushTransactions() {
        AksiLog.catat("force_push_transaksi", "Sync", detail = "manual oleh operator")
        println("[BackgroundSyncManager] Triggering FORCE push for transactions...")
        scope.launch {
            runForceSync("Upload Sekarang (Transaksi)") { onProgress ->
                syncService.syncTransactions(onProgress)
            }
        }
    }

    /**
     * Trigger RESEND of missing transactions
     */
    fun forceResendMissingTransactions() {
        println("[BackgroundSyncManager] Triggering RESEND for missing transactions...")
        scope.launch {
            runForceSync("Kirim Ulang Transaksi") { onProgress ->
                syncService.resendMissingTransactions(onProgress)
            }
        }
    }
    
    /**
     * Trigger force sync pushing local master data to server
     */
    fun forcePushMasterData() {
        println("[BackgroundSyncManager] Triggering FORCE push for master data...")
        scope.launch {
            runForceSync("Upload Sekarang (Master Data)") { onProgress ->
                syncService.forcePushMasterData(onProgress)
            }
        }
    }
}
