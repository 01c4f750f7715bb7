package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Class.forName runs on every construction and throws if HistoryActionsKt is renamed or moved.
 */
internal class OnHistorySearchCategoryChangeRef(viewModel: Any) : FunctionReferenceImpl(
    1,
    viewModel,
    Class.forName("snr.keikopos.feature.transaksi.penjualan.HistoryActionsKt"),
    "onHistorySearchCategoryChange",
    "onHistorySearchCategoryChange(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;Ljava/lang/String;)V",
    1,
), (String) -> Unit {
    override fun invoke(p1: String) {
        onHistorySearchCategoryChange(receiver as PenjualanViewModel, p1)
    }
}
