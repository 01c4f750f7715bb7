package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0, because the only argument toggleOrderHistory takes is the bound view model.
 */
internal class ToggleOrderHistoryRef(viewModel: Any) : FunctionReferenceImpl(
    0,
    viewModel,
    Class.forName("snr.keikopos.feature.transaksi.penjualan.OrderActionsKt"),
    "toggleOrderHistory",
    "toggleOrderHistory(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;)V",
    1,
), () -> Unit {
    override fun invoke() {
        toggleOrderHistory(receiver as PenjualanViewModel)
    }
}
