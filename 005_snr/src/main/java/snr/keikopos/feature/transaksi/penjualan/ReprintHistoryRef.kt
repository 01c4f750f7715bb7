package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The owner is PenjualanTransactionLogicKt, so Class.forName throws at construction if that file
 * facade is renamed.
 */
internal class ReprintHistoryRef(viewModel: Any) : FunctionReferenceImpl(
    1,
    viewModel,
    Class.forName("snr.keikopos.feature.transaksi.penjualan.PenjualanTransactionLogicKt"),
    "reprintHistory",
    "reprintHistory(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;I)V",
    1,
), (Int) -> Unit {
    override fun invoke(p1: Int) {
        reprintHistory(receiver as PenjualanViewModel, p1)
    }
}
