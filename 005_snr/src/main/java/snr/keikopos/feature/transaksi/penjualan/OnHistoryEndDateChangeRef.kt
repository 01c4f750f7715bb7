package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnHistoryEndDateChangeRef(viewModel: Any) : FunctionReferenceImpl(
    1,
    viewModel,
    Class.forName("snr.keikopos.feature.transaksi.penjualan.HistoryActionsKt"),
    "onHistoryEndDateChange",
    "onHistoryEndDateChange(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;Ljava/lang/String;)V",
    1,
), (String) -> Unit {
    /**
     * End date text is passed through unparsed, like the start date, with no ordering check here.
     */
    override fun invoke(p1: String) {
        onHistoryEndDateChange(receiver as PenjualanViewModel, p1)
    }
}
