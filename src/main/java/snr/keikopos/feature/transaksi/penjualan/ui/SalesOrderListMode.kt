package snr.keikopos.feature.transaksi.penjualan.ui

enum class SalesOrderListMode {
    MANAGE,
    PICK_OPEN,
}
