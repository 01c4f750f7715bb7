package snr.keikopos.db.maintenance

import snr.keikopos.db.KeikoDatabase

private var akhirBlok = 0L

/** The first of [jumlah] row versions no other block of this server holds: from now, past the last block handed out. */
@Suppress("UNUSED_PARAMETER")
@Synchronized
fun versiBlok(db: KeikoDatabase, jumlah: Int): Long {
    val awal = maxOf(System.currentTimeMillis(), akhirBlok + 1)
    akhirBlok = awal + jumlah - 1
    return awal
}
