package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

internal class EditHistoryRef(viewModel: Any) : FunctionReferenceImpl(
    1,
    viewModel,
    Class.forName("snr.keikopos.feature.transaksi.penjualan.HistoryActionsKt"),
    "editHistory",
    "editHistory(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;I)V",
    1,
), (Int) -> Unit {
    override fun invoke(p1: Int) {
        editHistory(receiver as PenjualanViewModel, p1)
    }
}
