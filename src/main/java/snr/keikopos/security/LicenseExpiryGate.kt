package snr.keikopos.security

import java.time.LocalDate
import java.time.temporal.ChronoUnit

enum class LicenseStatus { ACTIVE, EXPIRING, EXPIRED, UNKNOWN }

/**
 * The licence's state on a day from its expiry date ("yyyy-MM-dd…"): past it EXPIRED, within
 * [HARI_PERINGATAN] days EXPIRING, else ACTIVE; a blank or unreadable date is UNKNOWN.
 */
object LicenseExpiryGate {
    const val HARI_PERINGATAN = 7

    class Hasil(val status: LicenseStatus, val daysRemaining: Int?)

    fun periksa(expired: String?, hariIni: LocalDate = LocalDate.now()): Hasil {
        val tanggal = expired?.trim()?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
            ?: return Hasil(LicenseStatus.UNKNOWN, null)
        val sisa = ChronoUnit.DAYS.between(hariIni, tanggal).toInt()
        val status = when {
            sisa < 0 -> LicenseStatus.EXPIRED
            sisa <= HARI_PERINGATAN -> LicenseStatus.EXPIRING
            else -> LicenseStatus.ACTIVE
        }
        return Hasil(status, sisa)
    }
}
