package snr.keikopos.data

/**
 * The status of opening stock (Pengaturan > Umum): "Terbuka" (the default) lets the item form
 * change it; "Terkunci" keeps the running opening stock from being changed from the master.
 */
object StokAwalStatus {
    fun bisaDiubah(status: String?): Boolean = !status.equals("Terkunci", ignoreCase = true)
}
