package snr.keikopos.util

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

/** The kinds of numbered rows and the prefix of their numbers. */
enum class TransactionType(val prefix: String) { JURNAL("JU") }

object IdGenerator {
    /** A new number: the prefix, the time to the second and a random tail, so two in one second differ. */
    fun generateTrxNo(type: TransactionType): String =
        type.prefix + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyMMddHHmmss")) + "-" +
            UUID.randomUUID().toString().take(8).uppercase()
}
