package snr.keikopos.services

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Refreshes the PPOB price list at start and every six hours, through [ambilHarga], which the PPOB
 * part sets; while it is unset, nothing is fetched.
 */
object PpobPriceSyncScheduler {
    var ambilHarga: (suspend () -> Unit)? = null
    private var job: Job? = null

    fun start(scope: CoroutineScope) {
        if (job?.isActive == true) return
        job = scope.launch {
            while (isActive) {
                runCatching { ambilHarga?.invoke() }
                delay(6 * 60 * 60 * 1000L)
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }
}
