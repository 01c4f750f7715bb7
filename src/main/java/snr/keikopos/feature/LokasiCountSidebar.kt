package snr.keikopos.feature

import androidx.compose.runtime.MutableIntState
import snr.keikopos.db.RepositoryHelper

/**
 * Logic: muat jumlah lokasi untuk sidebar.
 * Default 1 jika terjadi error.
 */
internal suspend fun loadLokasiCountSidebar(lokasiCount: MutableIntState) {
    // An empty list still yields 0; only an exception falls back to 1.
    val count = try {
        RepositoryHelper.lokasiRepository.getLokasiList().size
    } catch (e: Exception) {
        println("[MainScreen] Error load lokasi count (sidebar): ${e.message}")
        1 // Default 1 jika error
    }
    lokasiCount.intValue = count
}
