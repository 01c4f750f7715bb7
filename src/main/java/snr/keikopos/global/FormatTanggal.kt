package snr.keikopos.global

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * "2026-12-31" (or a date-time starting with it) as "31 Des 2026"; other text is returned as is.
 */
fun formatDateStringRegional(tanggal: String): String =
    runCatching { LocalDate.parse(tanggal.take(10)).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.forLanguageTag("id-ID"))) }
        .getOrDefault(tanggal)

/**
 * "2026-12-31 14:05:00" (or with a T) as "31 Des 2026 14:05"; a plain date as formatDateStringRegional.
 */
fun formatDateTimeString(tanggal: String): String =
    runCatching { LocalDateTime.parse(tanggal.take(19).replace(' ', 'T')).format(DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm", Locale.forLanguageTag("id-ID"))) }
        .getOrElse { formatDateStringRegional(tanggal) }
