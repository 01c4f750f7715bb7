package snr.keikopos.shared.repository

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The server at [baseUrl], seen from this device. */
class RemoteAuthRepository(private val client: HttpClient, private val baseUrl: String) {
    /** True when the server answers its root with success. */
    suspend fun checkConnection(): Boolean = withContext(Dispatchers.IO) {
        client.send(HttpRequest.newBuilder(URI(baseUrl)).GET().build(), HttpResponse.BodyHandlers.discarding())
            .statusCode() in 200..299
    }
}
