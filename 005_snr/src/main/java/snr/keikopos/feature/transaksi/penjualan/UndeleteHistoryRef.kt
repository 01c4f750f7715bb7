package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

internal class UndeleteHistoryRef(viewModel: Any) : FunctionReferenceImpl(
    1,
    viewModel,
    Class.forName("snr.keikopos.feature.transaksi.penjualan.HistoryActionsKt"),
    "undeleteHistory",
    "undeleteHistory(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;I)V",
    1,
), (Int) -> Unit {
    /**
     * Same shape as DeleteHistoryRef: only the target undeleteHistory differs, and the Int is
     * forwarded unchanged.
     */
    override fun invoke(p1: Int) {
        undeleteHistory(receiver as PenjualanViewModel, p1)
    }
}
