/*
 * Decides whether to show the small-tenant limit warning. It stops early if the warning was
 * already shown, the session type is not small, or the warning is suppressed. Otherwise it writes
 * the item and location counts into the caller's states and raises the warning if any count is
 * near its limit.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.services.TenantLimitService

internal suspend fun cekPeringatanTipeKecil(
    sessionManager: SessionManager,
    warnBarang: MutableIntState,
    warnLokasi: MutableIntState,
    warnTransaksi: MutableIntState,
    showSmallWarning: MutableState<Boolean>,
) {
    // The shared flag is set only when the warning is raised, so later calls skip all work.
    if (MainScreen.smallWarningShownOnce) return

    val type = sessionManager.muType?.trim()?.lowercase() ?: return
    if (type != "small") return
    val suppress = AppSettingService().getItem("suppress_small_warning") == "true"
    if (suppress) return

    try {
        val barangCount = RepositoryHelper.barangRepository.getBarangCount()
        warnBarang.value = barangCount.toInt()
        val lokasiList = RepositoryHelper.lokasiRepository.getLokasiList()
        warnLokasi.value = lokasiList.size
        val limits = TenantLimitService.getLimitsForType("small")
        val nearItem = TenantLimitService.isNearLimit(warnBarang.value, limits.maxItems)
        // warnTransaksi is only read here, so the caller must fill it.
        val nearTx = TenantLimitService.isNearLimit(warnTransaksi.value, limits.maxTransactionsPerDay)
        val nearLoc = TenantLimitService.isNearLimit(warnLokasi.value, limits.maxLocations)
        if (nearItem || nearTx || nearLoc) {
            showSmallWarning.value = true
            MainScreen.smallWarningShownOnce = true
        }
    } catch (_: Exception) {
    }
}
