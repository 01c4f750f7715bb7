package snr.sollero.services

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** Tunggu hingga job selesai/dibatalkan. */
suspend fun CoroutineScope.hentikanDanTunggu(job: Job) {
    // join suspends until the job completes, fails or is cancelled; it does not cancel it.
    job.join()
}
