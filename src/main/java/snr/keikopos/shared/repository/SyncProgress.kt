package snr.keikopos.shared.repository

/** Where a sync run is: its step and how many of its rows are done. */
data class SyncProgress(val langkah: String = "", val selesai: Int = 0, val total: Int = 0)
