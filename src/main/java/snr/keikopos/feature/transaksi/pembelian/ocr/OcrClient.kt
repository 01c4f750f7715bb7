package snr.keikopos.feature.transaksi.pembelian.ocr

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import snr.keikopos.services.urlTenantDiRoot

/** The OCR settings of the tenant [muEmail], kept on the server at [rootUrl] for all its devices. */
class OcrClient(private val rootUrl: String, private val muEmail: String) {
    private val client = HttpClient.newHttpClient()

    /** True once the server keeps the configuration (`<root>/t/<email>/ocr-config`). */
    suspend fun saveConfigToServer(apiKey: String, model: String, providers: String, customBaseUrl: String): Boolean =
        withContext(Dispatchers.IO) {
            val badan = buildJsonObject {
                put("apiKey", apiKey); put("model", model); put("providers", providers); put("baseUrl", customBaseUrl)
            }.toString()
            val url = urlTenantDiRoot(rootUrl, muEmail) + "/ocr-config"
            val permintaan = HttpRequest.newBuilder(URI(url)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(badan)).build()
            client.send(permintaan, HttpResponse.BodyHandlers.discarding()).statusCode() in 200..299
        }

    /** The JDK's client holds no connection to give back. */
    fun close() {}
}
