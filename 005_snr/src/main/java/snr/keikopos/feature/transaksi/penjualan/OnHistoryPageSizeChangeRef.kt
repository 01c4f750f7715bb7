package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Instances bound to the same view model compare equal, because equality checks receiver, owner,
 * name and signature.
 */
internal class OnHistoryPageSizeChangeRef(viewModel: Any) : FunctionReferenceImpl(
    1,
    viewModel,
    Class.forName("snr.keikopos.feature.transaksi.penjualan.HistoryActionsKt"),
    "onHistoryPageSizeChange",
    "onHistoryPageSizeChange(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;I)V",
    1,
), (Int) -> Unit {
    override fun invoke(p1: Int) {
        onHistoryPageSizeChange(receiver as PenjualanViewModel, p1)
    }
}
