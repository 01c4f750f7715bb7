package snr.keikopos.util

/** Every word of [kataKunci] stands in one of [teks], ignoring case. */
fun cocokKata(vararg teks: String?, kataKunci: String): Boolean =
    kataKunci.lowercase().split(' ').filter { it.isNotBlank() }.all { kata -> teks.any { it?.lowercase()?.contains(kata) == true } }
