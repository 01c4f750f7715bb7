package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The owner is OrderActionsKt, not HistoryActionsKt, so moving loadSalesOrder requires updating
 * this class name.
 */
internal class LoadSalesOrderRef(viewModel: Any) : FunctionReferenceImpl(
    1,
    viewModel,
    Class.forName("snr.keikopos.feature.transaksi.penjualan.OrderActionsKt"),
    "loadSalesOrder",
    "loadSalesOrder(Lsnr/sollero/feature/transaksi/penjualan/PenjualanViewModel;Ljava/lang/String;)V",
    1,
), (String) -> Unit {
    override fun invoke(p1: String) {
        loadSalesOrder(receiver as PenjualanViewModel, p1)
    }
}
