package snr.keikopos.shared.ppob

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.models.MoPulPricelistModel
import snr.keikopos.shared.network.IAKResponse

/**
 * The PPOB provider's server at the address of the setting ppob_server_alamat, with the agent's
 * code and access key that the activation stored. Every answer carries rc, "00" for success, and
 * a message when it fails.
 */
object LayananPpob {
    private val json = Json { ignoreUnknownKeys = true }

    class GagalPpob(pesan: String) : Exception(pesan)

    private suspend fun kirim(jalur: String, isi: Map<String, String>): JsonObject = withContext(Dispatchers.IO) {
        val s = AppSettingService()
        val alamat = s.getAlamatPpob()?.trimEnd('/').takeUnless { it.isNullOrBlank() } ?: throw GagalPpob("Alamat server PPOB belum diisi")
        val semua = isi + mapOf("kode_agen" to s.getKodeAgenPpob().orEmpty(), "kode_akses" to s.getKodeAksesPpob().orEmpty())
        val badan = JsonObject(semua.mapValues { JsonPrimitive(it.value) }).toString()
        val permintaan = HttpRequest.newBuilder(URI.create(alamat + jalur)).timeout(Duration.ofSeconds(15))
            .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(badan)).build()
        json.parseToJsonElement(HttpClient.newHttpClient().send(permintaan, HttpResponse.BodyHandlers.ofString()).body()).jsonObject
    }

    private fun JsonObject.teks(kunci: String) = this[kunci]?.jsonPrimitive?.content

    private fun JsonObject.sukses() = also { if (teks("rc") != "00") throw GagalPpob(teks("message") ?: "Ditolak server PPOB (kode ${teks("rc")})") }

    /** Asks the provider to mail a verification code to [email]; its message. */
    suspend fun daftar(email: String, telepon: String): String =
        kirim("/aktivasi", mapOf("email" to email, "telepon" to telepon)).sukses().teks("message").orEmpty()

    /** Checks the code; on success stores the agent's code and key and marks PPOB active. */
    suspend fun verifikasi(email: String, otp: String) {
        val j = kirim("/verifikasi", mapOf("email" to email, "otp" to otp.trim())).sukses()
        AppSettingService().apply {
            setKodeAgenPpob(j.teks("kode_agen").orEmpty())
            setKodeAksesPpob(j.teks("kode_akses").orEmpty())
            setEmailPpob(email)
            isPpobTerverifikasi = true
        }
    }

    /**
     * Fetches the provider's price list into the local one: the provider's price is the hpp, the
     * selling price follows the store's own price of the product, else the provider's price.
     */
    suspend fun ambilHarga(): Int {
        val daftar = kirim("/pricelist", emptyMap()).sukses()["pricelist"]!!.jsonArray.map { it.jsonObject }
        val dao = DatabaseHelper.getDatabase().moPulPricelistDao()
        val khusus = dao.hargaKhusus().associateBy { it.kode }
        dao.upsert(daftar.map { p ->
            val kode = p.teks("kode").orEmpty()
            val hpp = p.teks("harga")?.toDoubleOrNull() ?: 0.0
            MoPulPricelistModel(kode, kode, p.teks("nama").orEmpty(), p.teks("brand").orEmpty(), p.teks("tipe").orEmpty(),
                khusus[kode]?.hargaJual(hpp) ?: hpp, kode, p.teks("brand").orEmpty(), hpp)
        })
        return daftar.size
    }

    /** The provider's answer on a PLN customer id (IDPEL or meter number). */
    suspend fun inquiryPln(idpel: String): IAKResponse =
        json.decodeFromString(IAKResponse.serializer(), kirim("/inquiry-pln", mapOf("customer_id" to idpel)).toString())

    /** Requests a deposit of [nominal]; the amount to transfer (the nominal and three unique digits). */
    suspend fun deposit(nominal: Long): Long = kirim("/deposit", mapOf("nominal" to nominal.toString())).sukses().teks("transfer")!!.toLong()

    suspend fun saldo(): Long = kirim("/saldo", emptyMap()).sukses().teks("saldo")!!.toLong()
}
