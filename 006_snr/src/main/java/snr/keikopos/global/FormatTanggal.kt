package snr.keikopos.global

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * "2026-12-31" (or a date-time starting with it) as "31 Des 2026"; other text is returned as is.
 */
fun formatDateStringRegional(tanggal: String): String =
    runCatching { LocalDate.parse(tanggal.take(10)).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.forLanguageTag("id-ID"))) }
        .getOrDefault(tanggal)
