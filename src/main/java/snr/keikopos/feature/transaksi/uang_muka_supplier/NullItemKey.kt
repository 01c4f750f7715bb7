/*
 * A key function that ignores its argument and always returns null.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

internal val NullItemKey: (Any?) -> Any? = { null }
