/*
 * Reads device diagnostics into a Compose state every 15 seconds, always using the connection mode
 * passed at the start.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import snr.keikopos.services.DiagnosaPerangkat
import snr.keikopos.services.bacaDiagnosaPerangkat

/** Membaca ulang diagnosa perangkat setiap 15 detik, tanpa henti. */
internal suspend fun pantauDiagnosaPerangkat(
    modeKoneksiSekarang: String,
    diagnosaPerangkat: MutableState<DiagnosaPerangkat>,
) {
    // The loop ends only when the calling coroutine is cancelled, which delay honours.
    while (true) {
        diagnosaPerangkat.value = bacaDiagnosaPerangkat(modeKoneksiSekarang)
        delay(15_000)
    }
}
