package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Descriptor Z means the target takes a Boolean, so it must stay in step with the invoke
 * parameter.
 */
internal class OnTampilkanYangDihapusChangeRef(viewModel: Any) : FunctionReferenceImpl(
    1,
    viewModel,
    Class.forName("snr.keikopos.feature.transaksi.penjualan.HistoryActionsKt"),
    "onTampilkanYangDihapusChange",
    "onTampilkanYangDihapusChange(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;Z)V",
    1,
), (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        onTampilkanYangDihapusChange(receiver as PenjualanViewModel, p1)
    }
}
