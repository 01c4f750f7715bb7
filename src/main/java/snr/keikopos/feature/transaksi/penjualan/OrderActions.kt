/*
 * Keeps the sales-order list and moves orders into and out of the POS cart. DaftarSalesOrder holds
 * the panel flag, the list mode and the loaded orders, and muatSalesOrder reloads them according
 * to the mode. simpanSalesOrder writes the cart as an order head plus detail lines and then starts
 * a fresh order document. loadSalesOrder pulls an OPEN order's lines into the cart as an invoice,
 * with rfNo pointing back to the order.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualOrderHeadEntity
import snr.keikopos.feature.transaksi.penjualan.controller.PosModeDokumen
import snr.keikopos.feature.transaksi.penjualan.ui.SalesOrderListMode
import snr.keikopos.models.JualDetailModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.versiSimpanOperator
import snr.keikopos.util.DateTimeUtils

/** The sales-order list: MANAGE shows every live order, PICK_OPEN the open ones to invoice. */
class DaftarSalesOrder {
    var terbuka by mutableStateOf(false)
    var mode by mutableStateOf(SalesOrderListMode.PICK_OPEN)
    var daftar by mutableStateOf(listOf<JualOrderHeadEntity>())
}

fun muatSalesOrder(vm: PenjualanViewModel) {
    // PICK_OPEN passes 1 to selectDaftar and MANAGE passes 0.
    vm.scope.launch { vm.orders.daftar = vm.db.jualOrderHeadDao().selectDaftar(if (vm.orders.mode == SalesOrderListMode.PICK_OPEN) 1 else 0) }
}

fun toggleOrderHistory(vm: PenjualanViewModel) {
    vm.orders.terbuka = !vm.orders.terbuka
    // The list reloads only when the panel opens.
    if (vm.orders.terbuka) muatSalesOrder(vm)
}

/** A new order document: the cart empties and takes an SO number. */
fun newSalesOrderDocument(vm: PenjualanViewModel) {
    resetTransaction(vm)
    vm.modeDokumen = PosModeDokumen.SALES_ORDER
    // The number arrives asynchronously, so noTrx is set after this function returns.
    vm.scope.launch { vm.noTrx = vm.nomorBaru() }
}

/** An open order into the cart as a new invoice; saving it marks the order TERKIRIM. */
fun loadSalesOrder(vm: PenjualanViewModel, noOrder: String) {
    vm.scope.launch {
        // A missing, non-OPEN or deleted order only sets a message and leaves the cart untouched.
        val so = vm.db.jualOrderHeadDao().selectByNoOrder(noOrder)?.takeIf { it.status == "OPEN" && it.isDeleted == 0 }
            ?: run { vm.pesan = "Sales Order $noOrder tidak tersedia / sudah diproses"; return@launch }
        resetTransaction(vm)
        // An order's lines are stored under the order number, as simpanSalesOrder writes them.
        vm.cartItems = vm.db.jualDao().selectDetailsByNoTrx(noOrder).map {
            JualDetailModel(it.kodeBarang, it.namaBarang, it.qty, it.harga, it.subTotal, it.subDiscount, it.satuan, it.bkp)
        }
        // rfNo ties the coming invoice to this order.
        vm.rfNo = noOrder
        vm.customerKode = so.customer
        vm.customerNama = so.namaCustomer
        vm.orders.terbuka = false
    }
}

/** Saves the cart as an OPEN order; an order moves no stock. */
internal suspend fun simpanSalesOrder(vm: PenjualanViewModel): String {
    val versi = versiSimpanOperator(null)
    val no = vm.nomorBaru()
    // The head id carries the SO- prefix. Detail ids use the line position, so saving again under
    // the same number replaces each line.
    vm.db.jualOrderHeadDao().upsert(JualOrderHeadEntity("SO-$no", no, DateTimeUtils.getCurrentDateTimeString(), vm.customerKode,
        vm.customerNama, vm.ringkasan.grandTotal, rowVersion = versi))
    vm.db.jualDao().upsertDetails(vm.cartItems.mapIndexed { i, it ->
        JualDetailEntity(no, it.kodeBarang, it.namaBarang, it.qty, it.harga, satuan = it.satuan, subTotal = it.subTotal,
            subDiscount = it.subDiscount, lokasi = vm.selectedLokasi, id = "JD-$no-$i", rowVersion = versi)
    })
    BackgroundSyncManager.triggerImmediateSync()
    // Empties the cart and fetches the next number for another order.
    newSalesOrderDocument(vm)
    return "Sales Order $no tersimpan"
}
