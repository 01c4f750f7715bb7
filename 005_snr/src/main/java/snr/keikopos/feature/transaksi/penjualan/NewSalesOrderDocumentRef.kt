package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Takes no arguments, so arity is 0, and the view model comes from the bound receiver.
 */
internal class NewSalesOrderDocumentRef(viewModel: Any) : FunctionReferenceImpl(
    0,
    viewModel,
    Class.forName("snr.keikopos.feature.transaksi.penjualan.OrderActionsKt"),
    "newSalesOrderDocument",
    "newSalesOrderDocument(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;)V",
    1,
), () -> Unit {
    override fun invoke() {
        newSalesOrderDocument(receiver as PenjualanViewModel)
    }
}
