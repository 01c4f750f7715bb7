package snr.keikopos.shared.repository

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import snr.keikopos.data.SessionManager
import snr.keikopos.models.KatalogHalamanRequest
import snr.keikopos.models.KatalogHalamanResponse
import snr.keikopos.services.BaseUrl
import snr.keikopos.shared.laporan.SumberDataStok

/**
 * The repositories the screens work through, on this program's database.
 */
class RepositorySwitcher {
    val authRepository = AuthRepository()
    val userRepository = UserRepository()

    val hakAksesRepository = HakAksesRepository()

    /**
     * Posts an action-log body to the tenant's server; true once the server accepts it.
     */
    suspend fun kirimLogAksi(badan: String): Boolean = withContext(Dispatchers.IO) {
        val permintaan = HttpRequest.newBuilder(URI("${BaseUrl.BASE_URL}/log-aksi"))
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(badan))
            .build()
        HttpClient.newHttpClient().send(permintaan, HttpResponse.BodyHandlers.discarding()).statusCode() in 200..299
    }

    val customerRepository = CustomerRepository()
    val jenisRepository = JenisRepository()
    val lokasiRepository = LokasiRepository()
    val biayaRepository = BiayaRepository()
    val edcRepository = EDCRepository()
    val coARepository = CoARepository()
    val barangRepository = BarangRepository()
    val supplierRepository = SupplierRepository()
    val sumberDataStok = SumberDataStok()
    val localMopulPrepaidRepository = MopulPrepaidRepository()
    val changesRepository = ChangesRepository()

    /** The item picker pages the catalogue from the tenant's server, unless this PC runs alone. */
    fun bacaKatalogDariServer(): Boolean =
        SessionManager.getInstance().let { it.operationMode != "STAND_ALONE" && !it.muEmail.isNullOrBlank() }

    /**
     * One page of the server's catalogue; an empty tipe is every product type.
     */
    suspend fun getKatalogHalaman(query: String, tipe: String, limit: Int, offset: Int): KatalogHalamanResponse =
        withContext(Dispatchers.IO) {
            val permintaan = HttpRequest.newBuilder(URI("${BaseUrl.BASE_URL}/katalog-halaman"))
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer ${SessionManager.getInstance().jwtToken.orEmpty()}")
                .POST(HttpRequest.BodyPublishers.ofString(json.encodeToString(KatalogHalamanRequest(query, tipe, limit, offset))))
                .build()
            val jawaban = HttpClient.newHttpClient().send(permintaan, HttpResponse.BodyHandlers.ofString())
            check(jawaban.statusCode() in 200..299) { "Katalog server menjawab ${jawaban.statusCode()}" }
            json.decodeFromString<KatalogHalamanResponse>(jawaban.body())
        }

    /**
     * Page [page] (from 1) of [pageSize] items of type [tipe] ("Semua" is every type) matching
     * [search]; a failure is handed to [onError] and thrown.
     */
    suspend fun muatBarangPaged(
        page: Int,
        pageSize: Int,
        tipe: String,
        search: String?,
        onError: ((Exception) -> Unit)?,
    ): KatalogHalamanResponse = try {
        getKatalogHalaman(search.orEmpty(), if (tipe == "Semua") "" else tipe, pageSize, (page - 1) * pageSize)
    } catch (e: Exception) {
        onError?.invoke(e)
        throw e
    }

    private val json = Json { ignoreUnknownKeys = true }
}
