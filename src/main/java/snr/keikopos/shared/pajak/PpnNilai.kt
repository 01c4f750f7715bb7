package snr.keikopos.shared.pajak

/** The tax base (DPP) and the PPN of an amount. */
data class PpnNilai(val dpp: Double, val ppn: Double)

/** PPN of [dasar] at [persen] %: INCLUDED takes it out of the amount, any other type adds it on top. */
fun pisahPpn(dasar: Double, tipePpn: String, persen: Double): PpnNilai {
    val bulat = { d: Double -> kotlin.math.round(d * 100.0) / 100.0 }
    if (tipePpn.equals("INCLUDED", ignoreCase = true)) {
        val dpp = bulat(dasar * 100.0 / (100.0 + persen))
        return PpnNilai(dpp, bulat(dasar - dpp))
    }
    return PpnNilai(bulat(dasar), bulat(dasar * persen / 100.0))
}
