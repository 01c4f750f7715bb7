/*
 * Starting it launches one coroutine on the IO pool that loops: it opens a GET to the stream,
 * keeps the line stream in aliran so stop can close it, and counts each data: line, then waits ten
 * seconds and reconnects, whether the stream ended or failed. stop cancels that loop and closes
 * aliran, since a blocking read of the stream is not interrupted by coroutine cancellation alone.
 */
package snr.keikopos.services

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Listens to the tenant server's event stream (BaseUrl.BASE_URL + "/events", server-sent
 * events): each event means new data to pull, and raises [jumlahPull]. A lost stream is opened
 * again after a pause.
 */
object EventStreamClient {
    /**
     * The value only counts up, so readers such as SyncService react to each change rather than to
     * the number itself.
     */
    private val _jumlahPull = MutableStateFlow(0L)
    val jumlahPull: StateFlow<Long> get() = _jumlahPull

    private var job: Job? = null

    @Volatile
    private var aliran: java.util.stream.Stream<String>? = null

    fun start() {
        // While the loop is alive, a second start does nothing.
        if (job?.isActive == true) return
        job = CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            while (isActive) {
                runCatching {
                    val request = HttpRequest.newBuilder(URI(BaseUrl.BASE_URL + "/events")).GET().build()
                    val aliranIni = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofLines()).body()
                    aliran = aliranIni
                    aliranIni.use { baris2 ->
                        if (isActive) baris2.forEach { baris ->
                            if (isActive && baris.startsWith("data:")) _jumlahPull.value++
                        }
                    }
                }
                // Reached after the stream ends or fails, because runCatching swallows the
                // failure, so reconnect attempts come at most once every ten seconds.
                delay(10_000)
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
        // Closing ends a read in progress; the loop's runCatching absorbs that failure, and the
        // cancelled delay then ends the loop.
        aliran?.close()
        aliran = null
    }
}
