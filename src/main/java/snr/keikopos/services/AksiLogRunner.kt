package snr.keikopos.services

import kotlin.time.Clock
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.maintenance.potretTenant
import snr.keikopos.getPlatform
import snr.keikopos.platform.BuildKonfig
import snr.keikopos.shared.repository.AksiLog

/**
 * Penggerak latar log_aksi — menyatukan potret + kirim jadi SATU PULSA
 * lewat [jalankanSekali], atau segera lewat [kirimSekarang].
 *
 * Sifat senyap: gagal apa pun (offline/server menolak/data kosong)
 * HANYA dicatat ke konsol — log tetap disimpan di perangkat & terkirim nanti.
 */
object AksiLogRunner {

    /** 15 menit dalam ms — jeda minimum antar potret. */
    private const val JEDA_POTRET_MS = 900_000L

    /**
     * Starts at 0, so the first snapshot after launch always passes the gap check. It is set only
     * after a non-empty snapshot, so empty or failed attempts retry on the next pulse.
     */
    @kotlin.concurrent.Volatile
    private var terakhirPotretMs: Long = 0L

    /** Ringkasan hasil kirim. */
    data class HasilKirim(val jumlah: Int, val sukses: Boolean, val pesan: String)

    /** Pasang identitas pengisi badan log dari sesi aktif + nama platform.
     *  Dipanggil sebelum potret/kirim (idempoten). */
    fun pasangIdentitas() {
        try {
            val s = SessionManager.getInstance()
            // A blank device id falls back to the platform name, or "?".
            AksiLog.perangkat = s.deviceId.ifBlank { getPlatformNama() }
            AksiLog.terminal = s.terminalId
            AksiLog.user = s.userId ?: ""
            AksiLog.tenant = s.muEmail ?: ""
            AksiLog.mode = s.operationMode
            AksiLog.appVersion = BuildKonfig.APP_VERSION
        } catch (e: Exception) { println("[AksiLogRunner] gagal memasang identitas: ${e.message}") }
    }

    /** Nama platform; "?" bila tidak bisa dibaca. */
    private fun getPlatformNama(): String = try {
        getPlatform().name
    } catch (e: Exception) {
        "?"
    }

    /** Potret tenant — dibatasi jeda [JEDA_POTRET_MS]; [paksa]=true lewati
     *  jeda. Tanpa sesi tenant → lewati. Return: potret dibuat. */
    suspend fun potret(paksa: Boolean = false): Boolean {
        val sekarang = Clock.System.now().toEpochMilliseconds()
        // Example: last snapshot at 1_000_000 ms and now 1_500_000 ms gives a gap of 500_000,
        // which is under 900_000, so it is skipped.
        if (!paksa && (sekarang - terakhirPotretMs) < JEDA_POTRET_MS) return false
        val email = SessionManager.getInstance().muEmail
        if (email.isNullOrBlank()) return false
        return try {
            pasangIdentitas()
            val peta = potretTenant(DatabaseHelper.database)
            // An empty map leaves the timestamp unchanged, so the gap does not block the next
            // attempt.
            if (peta.isEmpty()) false
            else { terakhirPotretMs = sekarang; AksiLog.catatPotret(peta); true }
        } catch (e: Exception) {
            println("[AksiLogRunner] potret dilewati: ${e.message}")
            false
        }
    }

    /** Kirim badan log yang belum terkirim ke server tenant. Senyap. */
    suspend fun kirim(): HasilKirim = try {
        val menunggu = AksiLog.siapKirim()
        val badan = if (menunggu.isEmpty()) "" else AksiLog.badanUntukKirim()
        if (menunggu.isEmpty() || badan.isBlank()) {
            HasilKirim(0, true, "Tidak ada log baru untuk dikirim.")
        } else {
            // If reading the switcher throws anything, it is treated as having no tenant session.
            val switcher = try { RepositoryHelper.switcher } catch (_: Throwable) { null }
                ?: return HasilKirim(0, false, "Belum ada sesi tenant — login dulu.")
            // Rows are marked as sent only after the server accepts them. On failure they stay
            // pending and are sent again next time.
            if (switcher.kirimLogAksi(badan)) {
                AksiLog.tandaiTerkirim(menunggu.map { it.id })
                HasilKirim(menunggu.size, true, "${menunggu.size} baris log aksi terkirim ke server.")
            } else {
                HasilKirim(0, false, "Server belum menerima log (offline/ditolak). Log tetap disimpan di perangkat.")
            }
        }
    } catch (e: kotlin.coroutines.cancellation.CancellationException) {
        // Pembatalan coroutine diteruskan, tidak ditelan oleh catch luas di bawah.
        throw e
    } catch (e: Exception) {
        // Gagal lain hanya dicatat, tidak dilempar.
        println("[AksiLogRunner] kirim log aksi dilewati: ${e.message}")
        HasilKirim(0, false, "Gagal mengirim log: ${e.message ?: e::class.simpleName}")
    }

    /** Satu putaran jalur otomatis: POTRET (dengan jeda) lalu KIRIM.
     *  Pembatalan diteruskan; gagal lain hanya dicatat. */
    suspend fun jalankanSekali() {
        try {
            // The snapshot result is ignored, so pending logs are still sent when the snapshot is
            // skipped.
            potret()
            kirim()
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            // Re-throw pembatalan (lihat catatan di kirim()).
            throw e
        } catch (e: Exception) {
            println("[AksiLogRunner] putaran latar gagal: ${e.message}")
        }
    }

    /** Kirim SEGERA: potret tanpa jeda lalu kirim.
     *  Pakai [jalankanSekali] untuk jalur otomatis. */
    suspend fun kirimSekarang(): HasilKirim {
        // Sets identity even when potret returns early because there is no tenant email, which
        // would skip its own identity setup.
        pasangIdentitas()
        potret(paksa = true) // potret tanpa jeda
        return kirim()
    }
}
