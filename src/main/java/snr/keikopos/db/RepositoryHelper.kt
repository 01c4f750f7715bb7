package snr.keikopos.db

import java.net.http.HttpClient
import java.time.Duration
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.BoundedDeviceRepository
import snr.keikopos.shared.repository.LokasiRepository
import snr.keikopos.shared.repository.PerusahaanRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.SyncRepository

object RepositoryHelper {
    val switcher = RepositorySwitcher()
    val boundedDeviceRepository = BoundedDeviceRepository()
    val perusahaanRepository = PerusahaanRepository()
    val barangRepository = BarangRepository()
    val lokasiRepository = LokasiRepository()
    val sumberDataProduksi get() = DatabaseHelper.sumberDataProduksi

    val authRepository get() = switcher.authRepository

    /** The HTTP client of the connection checks. */
    val defaultHttpClient: HttpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build()

    /**
     * Called after the mode or the server's address changed. The switcher reads them on every
     * call ([snr.keikopos.services.BaseUrl]), so it holds nothing to reset.
     */
    fun resetSwitcher() {}

    /** The repositories, once the program has them (it does from the start). */
    fun switcherAda(): RepositorySwitcher? = switcher

    /** The pending-rows count of the database in use. */
    fun syncRepositoryAda(): SyncRepository? = SyncRepository()
}
