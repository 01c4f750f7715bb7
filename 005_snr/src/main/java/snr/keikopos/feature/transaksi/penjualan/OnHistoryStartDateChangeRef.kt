package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnHistoryStartDateChangeRef(viewModel: Any) : FunctionReferenceImpl(
    1,
    viewModel,
    Class.forName("snr.keikopos.feature.transaksi.penjualan.HistoryActionsKt"),
    "onHistoryStartDateChange",
    "onHistoryStartDateChange(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;Ljava/lang/String;)V",
    1,
), (String) -> Unit {
    /**
     * Start date text is passed through unparsed, and any format checking happens in
     * onHistoryStartDateChange.
     */
    override fun invoke(p1: String) {
        onHistoryStartDateChange(receiver as PenjualanViewModel, p1)
    }
}
