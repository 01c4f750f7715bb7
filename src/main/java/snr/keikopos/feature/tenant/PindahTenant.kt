package snr.keikopos.feature.tenant

import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.pathDatabaseTenant
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.global.AppState
import snr.keikopos.services.BaseUrl
import snr.keikopos.services.urlTenantDiRoot

/** The tenants (company databases) known on this PC. */
object PindahTenant {
    /** A known tenant: its email, whether it is the one in use, and whether its data is on this PC. */
    data class TenantInfo(val email: String, val aktif: Boolean, val adaLokal: Boolean)

    fun daftar(): List<TenantInfo> {
        val setting = AppSettingService()
        return setting.tenantDikenal.map { TenantInfo(it, it == setting.tenantAktif, File(pathDatabaseTenant(it)).exists()) }
    }
}

typealias TenantPilihan = PindahTenant.TenantInfo

sealed class HasilPindahTenant {
    object Sukses : HasilPindahTenant()
    class Gagal(val pesan: String) : HasilPindahTenant()
    object ButuhUnduh : HasilPindahTenant()
}

/**
 * Switches this PC to the tenant's database, downloading it first when it is not here. The
 * session then reads that tenant's values, and its user has to log in there.
 */
suspend fun pindahTenantLengkap(
    email: String,
    onProgres: (String) -> Unit,
    onUnduh: (Long, Long) -> Unit,
): HasilPindahTenant {
    val e = email.trim().lowercase()
    if (!File(pathDatabaseTenant(e)).exists()) {
        onProgres("Mengunduh data $e…")
        unduhDataTenant(e, onUnduh)?.let { return HasilPindahTenant.Gagal("Gagal mengunduh data $e: $it") }
    }
    return try {
        onProgres("Membuka data $e…")
        AppSettingService().tenantAktif = e
        DocTabs.reset()
        SessionManager.getInstance().refreshLocalData()
        SessionManager.getInstance().currentHakAkses = null

        AppState.tandaiDbDiganti()
        HasilPindahTenant.Sukses
    } catch (ex: Exception) {
        HasilPindahTenant.Gagal("Gagal pindah tenant: ${ex.message}")
    }
}

fun teksProgresUnduh(terunduh: Long, total: Long): String =
    if (total > 0) "Mengunduh ${terunduh * 100 / total}% (${terunduh / 1024} / ${total / 1024} KB)"
    else "Mengunduh ${terunduh / 1024} KB"

/**
 * Downloads the tenant's database from its server into this PC. Returns null on success, else the
 * error.
 */
suspend fun unduhDataTenant(email: String, onProgress: (Long, Long) -> Unit): String? = withContext(Dispatchers.IO) { try {
    val url = urlTenantDiRoot(BaseUrl.ROOT_URL, email) + "/database"
    val client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build()
    val response = client.send(HttpRequest.newBuilder(URI(url)).GET().build(), HttpResponse.BodyHandlers.ofInputStream())
    if (response.statusCode() != 200) {
        response.body().close()
        "server menjawab ${response.statusCode()}"
    } else {
        val total = response.headers().firstValueAsLong("Content-Length").orElse(-1)
        val tujuan = File(pathDatabaseTenant(email))
        val sementara = File(tujuan.path + ".unduh")
        var terunduh = 0L
        response.body().use { masuk ->
            sementara.outputStream().use { keluar ->
                val buf = ByteArray(64 * 1024)
                while (true) {
                    val n = masuk.read(buf)
                    if (n < 0) break
                    keluar.write(buf, 0, n)
                    terunduh += n
                    onProgress(terunduh, total)
                }
            }
        }
        if (sementara.renameTo(tujuan)) null else "file tidak dapat disimpan"
    }
} catch (e: Exception) {
    e.message ?: e.toString()
} }
