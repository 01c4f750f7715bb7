package snr.keikopos.shared.point

import java.time.LocalDate

/**
 * The rules of the customers' points: which conversion rate applies, when a membership's points
 * expire (one year after joining) and how the expiry is extended and described.
 */
object PointPelanggan {
    private fun tanggal(teks: String?): LocalDate? = teks?.takeIf { it.length >= 10 }?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() }

    /** The customer's own rate when it is set (above 0), else the global one; 0 when neither. */
    fun konversiBerlaku(pointKonversi: Double?, global: Double?): Double =
        pointKonversi?.takeIf { it > 0.0 } ?: global?.takeIf { it > 0.0 } ?: 0.0

    /** A new member's points expire one year after joining (today when the join date is unreadable). */
    fun tanggalExpiredMemberBaru(bergabung: String, now: String): String =
        ((tanggal(bergabung) ?: tanggal(now) ?: LocalDate.now()).plusYears(1)).toString()

    /** One year more: from the current expiry, or from today when it has passed or is unset. */
    fun tanggalPerpanjang(pointExpiredSekarang: String?, hariIni: String): String {
        val hari = tanggal(hariIni) ?: LocalDate.now()
        val dari = tanggal(pointExpiredSekarang)?.takeIf { !it.isBefore(hari) } ?: hari
        return dari.plusYears(1).toString()
    }

    /** True once the expiry date has passed. */
    fun pointKedaluwarsa(pointExpired: String?, now: String): Boolean {
        val exp = tanggal(pointExpired) ?: return false
        return exp.isBefore(tanggal(now) ?: LocalDate.now())
    }

    /** "Exp <date>", or "Kedaluwarsa <date>" once passed; blank for a non-point customer or no date. */
    fun keteranganKedaluwarsa(pointExpired: String?, hariIni: String, nonPoint: Int?): String {
        if (nonPoint == 1 || pointExpired.isNullOrBlank()) return ""
        val teks = pointExpired.take(10)
        return if (pointKedaluwarsa(pointExpired, hariIni)) "Kedaluwarsa $teks" else "Exp $teks"
    }
}
