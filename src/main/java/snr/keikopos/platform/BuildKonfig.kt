package snr.keikopos.platform

/**
 * Konfigurasi versi aplikasi.
 */
object BuildKonfig {
    /** Versi APLIKASI yang ditampilkan ke pengguna. */
    val APP_VERSION: String = "261119.02"

    /** Kode versi numerik aplikasi. */
    val VERSION_CODE: Int = 26111902
}
