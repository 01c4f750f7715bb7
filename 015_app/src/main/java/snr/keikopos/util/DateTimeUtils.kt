package snr.keikopos.util

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object DateTimeUtils {
    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    fun getCurrentDateTimeString(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

    /** Today, as "yyyy-MM-dd". */
    fun getCurrentDateString(): String = LocalDate.now().toString()
}
