package snr.keikopos.util

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object DateTimeUtils {
    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    fun getCurrentDateTimeString(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

    /** Today, as "yyyy-MM-dd". */
    fun getCurrentDateString(): String = LocalDate.now().toString()

    /** Epoch milliseconds as "yyyy-MM-dd HH:mm:ss", in this machine's zone. */
    fun millisKeStringTanggal(millis: Long): String =
        LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), java.time.ZoneId.systemDefault())
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
}
