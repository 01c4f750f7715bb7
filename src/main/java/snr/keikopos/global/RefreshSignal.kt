package snr.keikopos.global

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import snr.keikopos.services.EventStreamClient

/**
 * Pemicu muat ulang real-time:
 *   - jumlah pull dari [EventStreamClient] berubah
 *   - atau salah satu [kunci] berubah
 * setelah mendebounce selama [jedaMs], [muatUlang] dipanggil sekali. Bila muat
 * sebelumnya masih berjalan, satu muat ulang lagi dijalankan setelah selesai.
 *
 * Pakai di screen konsumen yang butuh sinkron:
 *
 *   LaunchedEffectIsyarat(idCabang) { muatDaftarCabang() }
 */
@Composable
fun LaunchedEffectIsyarat(
    vararg kunci: Any,
    jedaMs: Long = 1_200L,
    muatUlang: suspend () -> Unit
) {
    val jumlahPull by EventStreamClient.jumlahPull.collectAsState()
    // Keeps the running coroutine calling the newest lambda.
    val muatUlangTerkini by rememberUpdatedState(muatUlang)
    val cakupan = rememberCoroutineScope()
    var sedangMuat by remember { mutableStateOf(false) }
    var perluUlang by remember { mutableStateOf(false) }

    LaunchedEffect(jumlahPull, *kunci) {
        // While the pull count is still zero, key changes are ignored too.
        if (jumlahPull <= 0L) return@LaunchedEffect // kick awal: abaikan (sudah tentu dgn inisialisasi screen)
        // A new signal or key change during this wait restarts the effect, so a burst produces one
        // load.
        delay(jedaMs) // debounce: gelombang sinyal masuk -> muat sekali
        if (sedangMuat) {
            perluUlang = true
            return@LaunchedEffect
        }
        sedangMuat = true
        // Launched in the composition scope, not the effect, so a new signal restarting this
        // effect does not cancel a load already running.
        cakupan.launch {
            try {
                muatUlangTerkini()
                // Sinyal yang datang selama muat berjalan: muat sekali lagi.
                while (perluUlang) {
                    perluUlang = false
                    muatUlangTerkini()
                }
            } finally {
                sedangMuat = false
            }
        }
    }
}
