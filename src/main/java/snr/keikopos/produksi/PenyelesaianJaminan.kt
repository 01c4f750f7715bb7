package snr.keikopos.produksi

/** How a partner's guarantee settles an SPK: what of it pays the fee left, what goes back, what is still to pay. */
data class PenyelesaianJaminan(val dipakai: Double, val dikembalikan: Double, val ditagih: Double)

/** The guarantee, less [potongan] taken from it first, pays [sisaUtang] as far as it goes; the rest of it is returned. */
fun penyelesaianJaminan(jaminan: Double, sisaUtang: Double, potongan: Double): PenyelesaianJaminan {
    val tersedia = (jaminan - potongan).coerceAtLeast(0.0)
    val dipakai = minOf(tersedia, sisaUtang.coerceAtLeast(0.0))
    return PenyelesaianJaminan(dipakai, tersedia - dipakai, sisaUtang.coerceAtLeast(0.0) - dipakai)
}
