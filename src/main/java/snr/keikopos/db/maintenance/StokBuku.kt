package snr.keikopos.db.maintenance

import snr.keikopos.db.KeikoDatabase

// Each transaction moves the Stock rows themselves, so they are the book: there is no separate
// ledger to read, and null leaves the stored stock as it stands.

/** Book stock per item code of [kodes], or null where the stock rows are the book. */
@Suppress("UNUSED_PARAMETER")
fun bacaStokBukuKodeList(db: KeikoDatabase, kodes: List<String>): Map<String, Double>? = null

/** Book stock per item code and location, or null where the stock rows are the book. */
@Suppress("UNUSED_PARAMETER")
fun bacaStokBukuPerLokasi(db: KeikoDatabase): Map<Pair<String, String>, Double>? = null
