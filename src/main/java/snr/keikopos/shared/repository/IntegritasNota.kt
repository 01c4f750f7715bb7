package snr.keikopos.shared.repository

import java.time.LocalDate

/** Checks on the numbers of sales. */
object IntegritasNota {
    /** True when a sale dated [tersimpan] and one dated [baru] (none: today) fall on different days. */
    fun bedaHari(tersimpan: String, baru: String?): Boolean = tersimpan.take(10) != (baru ?: LocalDate.now().toString()).take(10)
}
