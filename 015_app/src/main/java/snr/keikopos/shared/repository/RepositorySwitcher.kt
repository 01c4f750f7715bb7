package snr.keikopos.shared.repository

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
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
    val supplierRepository = SupplierRepository()
    val barangRepository = BarangRepository()
    val jenisRepository = JenisRepository()
    val lokasiRepository = LokasiRepository()
    val sumberDataStok = SumberDataStok()
    val biayaRepository = BiayaRepository()
    val edcRepository = EDCRepository()
    val coARepository = CoARepository()
}
