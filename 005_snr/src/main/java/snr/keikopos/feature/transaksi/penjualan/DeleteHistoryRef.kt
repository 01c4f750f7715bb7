package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

internal class DeleteHistoryRef(viewModel: Any) : FunctionReferenceImpl(
    1,
    viewModel,
    Class.forName("snr.keikopos.feature.transaksi.penjualan.HistoryActionsKt"),
    "deleteHistory",
    "deleteHistory(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;I)V",
    1,
), (Int) -> Unit {
    /**
     * The Int is forwarded unchanged to deleteHistory, and no range check happens here.
     */
    override fun invoke(p1: Int) {
        deleteHistory(receiver as PenjualanViewModel, p1)
    }
}
