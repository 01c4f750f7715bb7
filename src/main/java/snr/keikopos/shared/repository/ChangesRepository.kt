package snr.keikopos.shared.repository

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import snr.keikopos.models.JejakPushModel
import snr.keikopos.models.OversellModel
import snr.keikopos.services.BaseUrl
import snr.keikopos.data.SessionManager

/** What the tenant's server knows of the changes the devices pushed. */
class ChangesRepository {
    private val json = Json { ignoreUnknownKeys = true }

    private suspend fun ambil(jalur: String): String = withContext(Dispatchers.IO) {
        val jawaban = HttpClient.newHttpClient()
            .send(HttpRequest.newBuilder(URI("${BaseUrl.BASE_URL}/$jalur"))
                .header("Authorization", "Bearer ${SessionManager.getInstance().jwtToken.orEmpty()}").GET().build(), HttpResponse.BodyHandlers.ofString())
        check(jawaban.statusCode() in 200..299) { "server menjawab ${jawaban.statusCode()}" }
        jawaban.body()
    }

    /** The sales that took stock below zero, newest first, at most [barisMaks]. */
    suspend fun getOversell(barisMaks: Int): List<OversellModel> = json.decodeFromString(ambil("oversell?batas=$barisMaks"))

    /** The last [batas] pushes. */
    suspend fun getJejakPush(batas: Int): List<JejakPushModel> = json.decodeFromString(ambil("jejak-push?batas=$batas"))
}
