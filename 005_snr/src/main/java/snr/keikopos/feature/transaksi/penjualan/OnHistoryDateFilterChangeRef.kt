package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnHistoryDateFilterChangeRef(viewModel: Any) : FunctionReferenceImpl(
    1,
    viewModel,
    Class.forName("snr.keikopos.feature.transaksi.penjualan.HistoryActionsKt"),
    "onHistoryDateFilterChange",
    "onHistoryDateFilterChange(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;Ljava/lang/String;)V",
    1,
), (String) -> Unit {
    /**
     * The date filter string is forwarded as given, and empty or unknown values are left to
     * onHistoryDateFilterChange.
     */
    override fun invoke(p1: String) {
        onHistoryDateFilterChange(receiver as PenjualanViewModel, p1)
    }
}
