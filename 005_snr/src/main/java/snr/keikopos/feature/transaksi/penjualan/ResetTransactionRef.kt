package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-arity reference: invoking it resets the bound view model, which is its only argument.
 */
internal class ResetTransactionRef(viewModel: Any) : FunctionReferenceImpl(
    0,
    viewModel,
    Class.forName("snr.keikopos.feature.transaksi.penjualan.PenjualanTransactionLogicKt"),
    "resetTransaction",
    "resetTransaction(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;)V",
    1,
), () -> Unit {
    override fun invoke() {
        resetTransaction(receiver as PenjualanViewModel)
    }
}
