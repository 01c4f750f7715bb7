package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnHistoryExpandRef(viewModel: Any) : FunctionReferenceImpl(
    1,
    viewModel,
    Class.forName("snr.keikopos.feature.transaksi.penjualan.HistoryActionsKt"),
    "onHistoryExpand",
    "onHistoryExpand(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;Ljava/lang/String;)V",
    1,
), (String) -> Unit {
    override fun invoke(p1: String) {
        // The receiver is typed Any, so a non-PenjualanViewModel argument fails here with
        // ClassCastException, not at construction.
        onHistoryExpand(receiver as PenjualanViewModel, p1)
    }
}
