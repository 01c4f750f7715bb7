package snr.keikopos.db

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

    /** The pending-rows count of the database in use. */
    fun syncRepositoryAda(): SyncRepository? = SyncRepository()
}
