package snr.sollero.services

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** Batalkan job lalu tunggu hingga selesai. */
suspend fun CoroutineScope.hentikanDanTunggu(job: Job) {
    // join suspends until the job completes, fails or is cancelled.
    job.cancel()
    job.join()
}
