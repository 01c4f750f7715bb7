package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 counts only the query string; the bound view model is passed as the receiver.
 */
internal class OnHistorySearchQueryChangeRef(viewModel: Any) : FunctionReferenceImpl(
    1,
    viewModel,
    Class.forName("snr.keikopos.feature.transaksi.penjualan.HistoryActionsKt"),
    "onHistorySearchQueryChange",
    "onHistorySearchQueryChange(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;Ljava/lang/String;)V",
    1,
), (String) -> Unit {
    override fun invoke(p1: String) {
        onHistorySearchQueryChange(receiver as PenjualanViewModel, p1)
    }
}
