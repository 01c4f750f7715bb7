package snr.keikopos.data

import java.io.File
import kotlinx.serialization.json.Json
import snr.keikopos.models.LoginBootstrapResponse

/**
 * FallbackManager
 *
 * Menyimpan credential user (terenkripsi XOR) ke file lokal (bukan DB)
 * untuk login fallback.
 *
 * Lokasi: ~/.sollero/.sollero_fallback (terenkripsi XOR, hidden Windows)
 */
object FallbackManager {

    private const val FALLBACK_FILE_NAME = ".sollero_fallback"
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    // Key XOR sederhana untuk enkripsi file (bukan security-critical, hanya obfuscation)
    private val XOR_KEY = "XOR_KEY_PLACEHOLDER".toByteArray()

    /**
     * Simpan data login fallback ke file terenkripsi.
     * Password disimpan plain ke file (file dienkripsi XOR agar tidak terbaca langsung).
     */
    fun saveFallback(
        email: String,
        password: String,
        response: LoginBootstrapResponse,
        operationMode: String
    ) {
        try {
            val data = FallbackData(
                email = email,
                password = password, // simpan plain lalu enkripsi file
                user = response.user,
                users = response.users,
                perusahaan = response.perusahaan,
                hakAkses = response.hakAkses,
                token = response.token,
                operationMode = operationMode,
                savedAt = System.currentTimeMillis()
            )

            val jsonStr = json.encodeToString(FallbackData.serializer(), data)
            val bytes = jsonStr.toByteArray(Charsets.UTF_8)
            val encrypted = xorEncrypt(bytes)

            val file = getFallbackFile()
            file.parentFile?.mkdirs()
            // Tulis ke file sementara dulu, lalu rename agar atomic
            val tmpFile = File(file.parentFile, "$FALLBACK_FILE_NAME.tmp")
            tmpFile.writeBytes(encrypted)
            val renamed = tmpFile.renameTo(file) || (file.delete() && tmpFile.renameTo(file))
            if (!renamed) {
                // Fallback: tulis langsung jika rename gagal
                file.writeBytes(encrypted)
            }
            setHidden(file)

            println("[Fallback] Saved login fallback for $email")
        } catch (e: Exception) {
            println("[Fallback] Failed to save: ${e.message}")
        }
    }

    /**
     * Baca data login fallback dari file.
     * Return null jika file tidak ada, sudah expired (>30 hari), atau korup.
     */
    fun loadFallback(): FallbackData? {
        try {
            val file = getFallbackFile()
            if (!file.exists()) return null

            val encrypted = file.readBytes()
            val bytes = xorEncrypt(encrypted) // decrypt (XOR toggle)
            val jsonStr = String(bytes, Charsets.UTF_8)
            val data = json.decodeFromString(FallbackData.serializer(), jsonStr)

            // Cek expire: 30 hari
            val ageMs = System.currentTimeMillis() - data.savedAt
            val thirtyDaysMs = 30L * 24 * 3600 * 1000
            if (ageMs > thirtyDaysMs) {
                println("[Fallback] Fallback expired (>30 days)")
                return null
            }

            return data
        } catch (e: Exception) {
            println("[Fallback] Failed to load: ${e.message}")
            return null
        }
    }

    /**
     * Hapus file fallback.
     */
    fun clearFallback() {
        try {
            val file = getFallbackFile()
            if (file.exists()) file.delete()
        } catch (_: Exception) { }
    }

    /**
     * Cek apakah file fallback ada (tidak baca isi).
     */
    fun hasFallback(): Boolean {
        return getFallbackFile().exists()
    }

    /**
     * Path file fallback di user home directory.
     */
    private fun getFallbackFile(): File {
        val home = System.getProperty("user.home")
        val dir = File(home, ".sollero")
        if (!dir.exists()) dir.mkdirs()
        return File(dir, FALLBACK_FILE_NAME)
    }

    /**
     * XOR encrypt/decrypt (toggle -- panggil 2x = back ke original).
     */
    private fun xorEncrypt(data: ByteArray): ByteArray {
        return ByteArray(data.size) { i ->
            (data[i].toInt() xor XOR_KEY[i % XOR_KEY.size].toInt()).toByte()
        }
    }

    private fun setHidden(file: File) {
        try {
            val os = System.getProperty("os.name")
            if ((os ?: "").lowercase().contains("win")) {
                Runtime.getRuntime().exec("attrib +H \"${file.absolutePath}\"")
            }
        } catch (_: Exception) { }
    }
}
