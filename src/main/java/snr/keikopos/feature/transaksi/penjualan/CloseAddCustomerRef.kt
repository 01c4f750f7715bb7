package snr.keikopos.feature.transaksi.penjualan

/** Referensi terikat ke [closeAddCustomer] untuk [viewModel] yang diberikan. */
internal fun closeAddCustomerRef(viewModel: PenjualanViewModel): () -> Unit = viewModel::closeAddCustomer
