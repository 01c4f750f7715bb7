package snr.keikopos.feature.transaksi.uang_muka_supplier

/**
 * Returns null for every item, whatever value is passed in.
 */
private val NullItemKey: (Any?) -> Any? = { null }
