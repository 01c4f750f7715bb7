package snr.keikopos.shared.repository

/**
 * Row version of a save made by the operator on this device: the current time, and always past the
 * row's old version, so the save counts as the newer one when rows are merged.
 */
fun versiSimpanOperator(lama: Long?): Long = maxOf(System.currentTimeMillis(), (lama ?: 0L) + 1)
