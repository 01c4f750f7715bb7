package snr.keikopos.feature.transaksi.penjualan

import kotlinx.coroutines.launch
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.feature.transaksi.penjualan.controller.PosModeDokumen
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.hardware.cetakTeks

/** Empties the cart and the payment, and takes a new number. */
fun resetTransaction(vm: PenjualanViewModel) {
    with(vm) {
        cartItems = emptyList(); kodeInput = ""; qtyInput = "1"; hargaInput = ""
        cashInput = ""; cardInput = ""; discAkhirInput = ""; chargePersenInput = ""; nomorKartu = ""; selectedBank = ""; metodeBayar = "TUNAI"
        customerKode = ""; customerNama = ""; customerSaldo = 0.0
        editNoTrx = null; rfNo = null; modeDokumen = PosModeDokumen.FAKTUR
        scope.launch { noTrx = nomorBaru() }
    }
}

/** Prints a sale of the history page again. */
fun reprintHistory(vm: PenjualanViewModel, index: Int) {
    val head = vm.history.halaman.getOrNull(index) ?: return
    vm.scope.launch { vm.pesan = cetakNota(head, vm.db.jualDao().selectDetailsByNoTrx(head.noTrx)) ?: "Nota ${head.noTrx} dicetak ulang" }
}

/** The receipt as plain text, one line per row, each line's discount under it and the final discount before the total. */
fun teksNota(head: JualHeadEntity, detail: List<JualDetailEntity>): String = buildString {
    appendLine("NOTA ${head.noTrx}  ${head.tanggal}")
    appendLine("Customer: ${head.namaCustomer.ifBlank { "UMUM" }}")
    detail.forEach {
        appendLine("${it.namaBarang ?: it.kodeBarang}  ${it.qty} x ${formatThousandSeparator(it.harga ?: 0.0)} = ${formatThousandSeparator(it.subTotal ?: 0.0)}")
        if ((it.subDiscount ?: 0.0) > 0) appendLine("  Diskon -${formatThousandSeparator(it.subDiscount!!)}")
    }
    if (head.discFaktur > 0) appendLine("DISKON -${formatThousandSeparator(head.discFaktur)}")
    appendLine("TOTAL ${formatThousandSeparator(head.grandTotal)}")
    appendLine("BAYAR ${formatThousandSeparator(head.bayar)}  KEMBALI ${formatThousandSeparator(head.kembalian)}")
}

/** Sends the receipt to the receipt printer of the settings ([AppSettingService.printerName]); returns the message when it cannot print. */
fun cetakNota(head: JualHeadEntity, detail: List<JualDetailEntity>): String? =
    cetakTeks(AppSettingService().printerName, teksNota(head, detail))
