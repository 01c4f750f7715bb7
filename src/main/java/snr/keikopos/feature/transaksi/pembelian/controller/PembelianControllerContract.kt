package snr.keikopos.feature.transaksi.pembelian.controller

import snr.keikopos.models.BeliDetailModel

/** Number of line items in cart. */
val PembelianUiController.jumlahItem: Int
    get() = cartItems.size

/** Total quantity across all line items. */
val PembelianUiController.totalQty: Double
    get() = cartItems.sumOf { (it.qty ?: 0.0) }
