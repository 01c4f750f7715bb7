package snr.keikopos.feature.tools

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.maintenance.BarisMinus
import snr.keikopos.db.maintenance.koreksiNilaiMinus
import snr.keikopos.global.ToastLevel

/** Applies the checked corrections of the negative-values sheet, reports, leaves the confirmation step and rescans. */
suspend fun terapkanKoreksi(
    terpilihBaris: List<BarisMinus>,
    lapor: (String, ToastLevel) -> Unit,
    menerapkan: (Boolean) -> Unit,
    reset: () -> Unit,
    pemicuPindaiUlang: () -> Unit,
) {
    menerapkan(true)
    try {
        val n = withContext(Dispatchers.IO) { koreksiNilaiMinus(DatabaseHelper.database, terpilihBaris) }
        lapor("$n baris dirapikan", ToastLevel.Success)
        reset()
        pemicuPindaiUlang()
    } catch (e: Exception) {
        lapor("Gagal menerapkan koreksi: ${e.message}", ToastLevel.Danger)
    } finally {
        menerapkan(false)
    }
}

/** Focuses the confirmation word's field once it is laid out. */
fun mintaFokusKonfirmasi(fokus: FocusRequester) {
    runCatching { fokus.requestFocus() }
}
