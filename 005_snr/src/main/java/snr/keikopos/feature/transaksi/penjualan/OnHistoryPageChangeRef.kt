package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The name and signature string must match onHistoryPageChange exactly, since reference equality
 * compares them.
 */
internal class OnHistoryPageChangeRef(viewModel: Any) : FunctionReferenceImpl(
    1,
    viewModel,
    Class.forName("snr.keikopos.feature.transaksi.penjualan.HistoryActionsKt"),
    "onHistoryPageChange",
    "onHistoryPageChange(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;I)V",
    1,
), (Int) -> Unit {
    override fun invoke(p1: Int) {
        onHistoryPageChange(receiver as PenjualanViewModel, p1)
    }
}
