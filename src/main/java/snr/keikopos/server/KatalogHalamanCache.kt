package snr.keikopos.server

import java.util.concurrent.ConcurrentHashMap

/** The catalogue's match counts per tenant and filter, each kept for a minute. */
object KatalogHalamanCache {
    private val isi = ConcurrentHashMap<String, Pair<Long, Long>>()

    fun kunci(email: String, tipe: String, w1: String, w2: String, w3: String, w4: String): String =
        listOf(email.trim().lowercase(), tipe, w1, w2, w3, w4).joinToString("\u0000")

    fun ambil(kunci: String): Long? =
        isi[kunci]?.takeIf { System.currentTimeMillis() - it.first < 60_000 }?.second

    fun simpan(kunci: String, jumlah: Long) {
        isi[kunci] = System.currentTimeMillis() to jumlah
    }
}
