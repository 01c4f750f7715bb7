/*
 * Exposes brandDariLabelPpob as a private singleton function object of type (String) -> String.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import snr.keikopos.feature.transaksi.penjualan.brandDariLabelPpob

private object BrandDariLabelPpobRef : (String) -> String {
    override fun invoke(label: String): String = brandDariLabelPpob(label)
}
