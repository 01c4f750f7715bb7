/*
 * Builds the debt-payment screen around one history view model. A header row shows the chosen
 * supplier, its debt balance and the chosen invoice, followed by the payment form, the history
 * filters and the list of saved payments. Picking a supplier and picking an invoice each open a
 * dialog. The supplier dialog is driven by the view model's showCariSupplier flag, while the
 * invoice dialog uses a flag held in this composable. Saving, deleting and restoring are passed on
 * as the view model's simpan, hapus and pulihkan.
 */
package snr.sollero.feature.transaksi.pembayaran_hutang

import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import snr.sollero.feature.shared.PilihFakturSheet
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import snr.keikopos.feature.shared.CariSupplier
import snr.keikopos.feature.shared.PelunasanHutangDesktopGrid
import snr.keikopos.feature.transaksi.BarisForm
import snr.keikopos.feature.transaksi.DialogCari
import snr.keikopos.feature.transaksi.FilterRiwayat
import snr.keikopos.feature.transaksi.FormPembayaran
import snr.keikopos.feature.transaksi.SelWarna
import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangViewModel
import snr.keikopos.feature.transaksi.pembayaran_hutang.ui2.HutangBayarColor
import snr.keikopos.feature.transaksi.pembayaran_hutang.ui2.HutangNoBgColor
import snr.keikopos.feature.transaksi.pembayaran_hutang.ui2.HutangKeteranganColor
import snr.keikopos.feature.transaksi.pembayaran_hutang.ui2.HutangNoTrxColor
import snr.keikopos.feature.transaksi.pembayaran_hutang.ui2.HutangTanggalColor
import snr.keikopos.feature.transaksi.pembayaran_hutang.ui2.HutangSupplierColor
import snr.keikopos.feature.transaksi.pembayaran_hutang.ui2.HutangMetodeColor
import snr.keikopos.feature.transaksi.pembayaran_hutang.ui2.OnBankBGChange
import snr.keikopos.feature.transaksi.pembayaran_hutang.ui2.OnDateFilterChange
import snr.keikopos.feature.transaksi.pembayaran_hutang.ui2.OnJatuhTempoBGChange
import snr.keikopos.feature.transaksi.pembayaran_hutang.ui2.OnKeteranganChange
import snr.keikopos.feature.transaksi.pembayaran_hutang.ui2.OnNoBGChange
import snr.keikopos.feature.transaksi.pembayaran_hutang.ui2.OnPageChange
import snr.keikopos.feature.transaksi.pembayaran_hutang.ui2.OnPageSizeChange
import snr.keikopos.feature.transaksi.pembayaran_hutang.ui2.OnSearchTermChange
import snr.keikopos.feature.transaksi.pembayaran_hutang.ui2.OnSearchTermChangeAlt
import snr.keikopos.feature.transaksi.pembayaran_hutang.ui2.OnTampilkanYangDihapusChange
import snr.keikopos.feature.transaksi.pembayaran_hutang.ui2.OnTglBGChange
import snr.keikopos.feature.transaksi.rememberRiwayat
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.HutangModel
import snr.keikopos.ui2.components.ErpAdaptiveDataCollection
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.theme.rememberErpColors

/**
 * Debt payments: the supplier and its debt, the payment, and the payments saved, in the desktop
 * settlement grid (or, on a small layout, the coloured list).
 */
@Composable
fun PembayaranHutangScreen(onBackClick: () -> Unit) {
    // Every section below reads from and writes to this one view model.
    val vm = rememberRiwayat { PembayaranHutangViewModel(it) }
    // This flag lives in the composable rather than the view model, so it is lost when the screen
    // leaves composition.
    val showPilihFaktur = remember { mutableStateOf(false) }
    Column {
        // A non-null message from the view model replaces the default subtitle.
        CommonTopAppBar("Pembayaran Hutang", vm.pesan ?: "Bayar hutang ke supplier", onBackClick)
        BarisForm {
            // Once a supplier is chosen, the label shows its code and name. A null name leaves the
            // code followed by a space.
            ErpButton(vm.supplier?.let { "${it.kode} ${it.nama.orEmpty()}" } ?: "Pilih Supplier", { vm.showCariSupplier = true })
            // With no supplier, the balance line still shows, as 0.0.
            Text("Saldo hutang: ${formatCurrency(vm.supplier?.saldo ?: 0.0)}")
            // Clicking does nothing while vm.supplier is null, so the invoice sheet can only be
            // opened after a supplier is picked.
            ErpButton(vm.faktur?.noTrx ?: "Pilih Faktur", { if (vm.supplier != null) showPilihFaktur.value = true })
            // The invoice's remainder is shown only once an invoice has been picked.
            vm.faktur?.let { Text("Sisa faktur: ${formatCurrency(it.sisa)}") }
        }
        // Each field edit goes through its own handler built from vm, and the save action is
        // handed over as a reference to simpan.
        FormPembayaran(vm, OnKeteranganChange(vm), OnNoBGChange(vm), OnTglBGChange(vm), OnJatuhTempoBGChange(vm), OnBankBGChange(vm), vm::simpan)
        FilterRiwayat(vm, OnDateFilterChange(vm), OnSearchTermChange(vm), OnSearchTermChangeAlt(vm), OnTampilkanYangDihapusChange(vm))
        // The desktop layout gets the paged grid. Other layouts get the whole filtered list, with
        // no page or page size passed.
        if (CommonUiDimens.isDesktopLayoutActive()) {
            // The grid draws the current page, halaman, but receives the size of tersaring as its
            // total count, so its paging spans every filtered row. weight(1f) gives it the height
            // left below the form.
            PelunasanHutangDesktopGrid(vm.halaman, vm.nota, vm::hapus, vm::pulihkan, Modifier.weight(1f).verticalScroll(rememberScrollState()), vm.tersaring.size,
                OnPageChange(vm), OnPageSizeChange(vm), vm.page, vm.pageSize)
        } else {
            // The palette is read once and passed to every column's colour function.
            val c = rememberErpColors()
            // Each cell is tinted per row by a colour function built from the palette. A missing
            // supplier name falls back to the supplier field, and a null payment shows as 0.
            ErpAdaptiveDataCollection(
                vm.tersaring, { it.id }, listOf<ErpGridColumn<HutangModel>>(
                    ErpGridColumn("noTrx", "No Transaksi", 1.2f, content = { SelWarna(it.noTrx.orEmpty(), HutangNoTrxColor(c)(it)) }),
                    ErpGridColumn("tanggal", "Tanggal", 1.2f, content = { SelWarna(it.tanggal.orEmpty(), HutangTanggalColor(c)(it)) }),
                    ErpGridColumn("supplier", "Supplier", 1.5f, content = { SelWarna(it.namaSupplier ?: it.supplier.orEmpty(), HutangSupplierColor(c)(it)) }),
                    ErpGridColumn("metode", "Metode", 0.8f, content = { SelWarna(it.metodeBayar.orEmpty(), HutangMetodeColor(c)(it)) }),
                    ErpGridColumn("bayar", "Dibayar", 1f, alignRight = true, content = { SelWarna(formatThousandSeparator(it.bayar ?: 0.0), HutangBayarColor(c)(it)) }),
                    ErpGridColumn("noBG", "No BG", 0.8f, content = { SelWarna(it.noBG.orEmpty(), HutangNoBgColor(c)(it)) }),
                    ErpGridColumn("keterangan", "Keterangan", 1.5f, content = { SelWarna(it.keterangan.orEmpty(), HutangKeteranganColor(c)(it)) }),
                ), null, {}, Modifier.weight(1f),
                mobileCardTitle = { it.noTrx.orEmpty() }, mobileCardSubtitle = { it.namaSupplier.orEmpty() },
                mobileCardRightPrimary = { formatThousandSeparator(it.bayar ?: 0.0) },
            )
        }
    }
    // Dismissing the dialog and the search's own close action both clear showCariSupplier. Whether
    // a pick also closes it is left to pilihSupplier.
    if (vm.showCariSupplier) DialogCari({ vm.showCariSupplier = false }) { CariSupplier(onClose = { vm.showCariSupplier = false }, onItemClick = vm::pilihSupplier) }
    // Dismissing the dialog clears the local flag and removes the sheet.
    if (showPilihFaktur.value) DialogCari({ showPilihFaktur.value = false }) {
        // A pick writes the invoice straight into vm.faktur and then hides the sheet. The list
        // offered is vm.fakturTerbuka.
        PilihFakturSheet(vm.fakturTerbuka, { showPilihFaktur.value = false }) { vm.faktur = it; showPilihFaktur.value = false }
    }
}
