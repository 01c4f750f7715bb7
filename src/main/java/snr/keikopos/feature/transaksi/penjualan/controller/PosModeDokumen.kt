package snr.keikopos.feature.transaksi.penjualan.controller

/** Mode jalur dokumen POS. */
enum class PosModeDokumen() {
    /**
     * The ordinal follows the declaration order, so reordering these constants changes ordinal and
     * compareTo.
     */
    FAKTUR,
    SALES_ORDER
}
