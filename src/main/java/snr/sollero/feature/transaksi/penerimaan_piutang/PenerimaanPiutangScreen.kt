/*
 * Takes payments from customers against their invoices and lists the receipts already saved. A
 * customer is picked in a search dialog and passed to vm.pilihCustomer. An invoice is then picked
 * from vm.fakturTerbuka and written to vm.faktur. The header fields only display those choices,
 * and the payment form writes back through handlers bound to the same view model. Two remembered
 * flags decide which dialog is shown, and two focus requesters tie the keyboard handlers to the
 * invoice and note fields. Below the form, the active layout decides whether a paged grid or an
 * adaptive list shows the filtered history.
 */
package snr.sollero.feature.transaksi.penerimaan_piutang

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.shared.CariCustomer
import snr.keikopos.feature.shared.PelunasanPiutangDesktopGrid
import snr.keikopos.feature.transaksi.BarisForm
import snr.keikopos.feature.transaksi.DialogCari
import snr.keikopos.feature.transaksi.FilterRiwayat
import snr.keikopos.feature.transaksi.FormPembayaran
import snr.keikopos.feature.transaksi.SelWarna
import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangViewModel
import snr.keikopos.feature.transaksi.penerimaan_piutang.ui2.PenerimaanPiutangBankBGChange
import snr.keikopos.feature.transaksi.penerimaan_piutang.ui2.PenerimaanPiutangNoTrxColor
import snr.keikopos.feature.transaksi.penerimaan_piutang.ui2.PenerimaanPiutangNoBgColor
import snr.keikopos.feature.transaksi.penerimaan_piutang.ui2.PenerimaanPiutangKeteranganColor
import snr.keikopos.feature.transaksi.penerimaan_piutang.ui2.PenerimaanPiutangTanggalColor
import snr.keikopos.feature.transaksi.penerimaan_piutang.ui2.PenerimaanPiutangCustomerColor
import snr.keikopos.feature.transaksi.penerimaan_piutang.ui2.PenerimaanPiutangMetodeColor
import snr.keikopos.feature.transaksi.penerimaan_piutang.ui2.PenerimaanPiutangBayarColor
import snr.keikopos.feature.transaksi.penerimaan_piutang.ui2.PenerimaanPiutangJatuhTempoBGChange
import snr.keikopos.feature.transaksi.penerimaan_piutang.ui2.PenerimaanPiutangKeteranganChange
import snr.keikopos.feature.transaksi.penerimaan_piutang.ui2.PenerimaanPiutangTglBGChange
import snr.keikopos.feature.transaksi.penerimaan_piutang.ui2.PenerimaanPiutangWorkspaceViewOnDateFilterChange
import snr.keikopos.feature.transaksi.penerimaan_piutang.ui2.PenerimaanPiutangWorkspaceViewOnNoBGChange
import snr.keikopos.feature.transaksi.penerimaan_piutang.ui2.PenerimaanPiutangWorkspaceViewOnSearchTermChange
import snr.keikopos.feature.transaksi.penerimaan_piutang.ui2.PenerimaanPiutangWorkspaceViewOnSearchTermChange2
import snr.keikopos.feature.transaksi.penerimaan_piutang.ui2.PenerimaanPiutangWorkspaceViewOnTampilkanYangDihapusChange
import snr.keikopos.feature.transaksi.rememberRiwayat
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.PiutangModel
import snr.keikopos.ui2.components.ErpAdaptiveDataCollection
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.components.ErpTextField
import snr.keikopos.ui2.theme.rememberErpColors
import snr.sollero.feature.shared.PilihFakturSheet

/**
 * Receipts from customers: the customer (F5), the invoice it pays (Enter opens the unpaid ones),
 * the amount (Enter goes on to the note) and the note (Enter saves), and the receipts saved, in the
 * desktop settlement grid with what is left on each invoice (or, on a small layout, the coloured list).
 */
@Composable
fun PenerimaanPiutangScreen(onBack: () -> Unit) {
    // Every field, handler and list below reads from or writes to this one view model instance
    // built by rememberRiwayat.
    val vm = rememberRiwayat { PenerimaanPiutangViewModel(it) }
    // Each flag drives one of the dialogs at the end of the screen, and every close path sets it
    // back to false.
    val showCariCustomer = remember { mutableStateOf(false) }
    val showPilihFaktur = remember { mutableStateOf(false) }
    // focusFaktur is attached to the invoice field and also given to the key handler on the
    // customer field, so that handler can target the invoice field.
    val focusFaktur = remember { FocusRequester() }
    val focusKet = remember { FocusRequester() }
    Column {
        // When vm.pesan is null, the fixed subtitle is shown instead.
        CommonTopAppBar("Penerimaan Piutang", vm.pesan ?: "Terima pembayaran dari customer", onBack)
        BarisForm {
            // onValueChange is empty, so typing never changes this field. It shows "kode nama" of
            // the selected customer, or nothing before one is picked.
            ErpTextField(vm.state.selectedCustomer?.let { "${it.kode} ${it.nama}" }.orEmpty(), {}, "Customer (F5)",
                Modifier.width(220.dp).onPreviewKeyEvent(FakturKeyHandler(focusFaktur, showCariCustomer)))
            ErpButton("Cari Customer", { showCariCustomer.value = true })
            // Also read-only: it shows vm.faktur's noTrx, which changes only when the invoice
            // sheet assigns vm.faktur.
            ErpTextField(vm.faktur?.noTrx.orEmpty(), {}, "Faktur Penjualan (Enter)",
                Modifier.width(240.dp).focusRequester(focusFaktur).onPreviewKeyEvent(PilihFakturKeyHandler(vm.state, showPilihFaktur)))
            // While no customer is selected, the button does nothing.
            ErpButton("Pilih Faktur", { if (vm.state.selectedCustomer != null) showPilihFaktur.value = true })
            // Only shown once an invoice is chosen.
            vm.faktur?.let { Text("Sisa faktur: ${formatCurrency(it.sisa)}") }
        }
        // The arguments are positional, so their order matters. The first trailing modifier
        // carries the handler given focusKet. The second is where focusKet is attached, together
        // with SaveKeyHandler. Swapping the two modifiers would break the link between those
        // fields.
        FormPembayaran(vm, PenerimaanPiutangKeteranganChange(vm), PenerimaanPiutangWorkspaceViewOnNoBGChange(vm), PenerimaanPiutangTglBGChange(vm),
            PenerimaanPiutangJatuhTempoBGChange(vm), PenerimaanPiutangBankBGChange(vm), vm::saveTransaction,
            Modifier.onPreviewKeyEvent(KetEnterKeyHandler(focusKet)), Modifier.focusRequester(focusKet).onPreviewKeyEvent(SaveKeyHandler(vm)))
        // Each callback wrapper is bound to vm, so the filters update the view model that feeds
        // tersaring below.
        FilterRiwayat(vm, PenerimaanPiutangWorkspaceViewOnDateFilterChange(vm), PenerimaanPiutangWorkspaceViewOnSearchTermChange(vm),
            PenerimaanPiutangWorkspaceViewOnSearchTermChange2(vm), PenerimaanPiutangWorkspaceViewOnTampilkanYangDihapusChange(vm))
        if (CommonUiDimens.isDesktopLayoutActive()) {
            // The grid gets one page of rows from vm.halaman, and vm.tersaring.size as the total
            // row count. Page and page-size changes go back through the view model.
            PelunasanPiutangDesktopGrid(vm.halaman, vm.nota, vm::hapus, vm::pulihkan, Modifier.weight(1f).verticalScroll(rememberScrollState()), vm.tersaring.size,
                vm::onPageChange, vm::onPageSizeChange, vm.page, vm.pageSize)
        } else {
            // The palette is read once here and passed to every per-row colour function in the
            // columns below.
            val c = rememberErpColors()
            // Unlike the grid, this list gets the whole of vm.tersaring with no paging, keyed by
            // each row's id.
            ErpAdaptiveDataCollection(
                vm.tersaring, { it.id }, listOf<ErpGridColumn<PiutangModel>>(
                    ErpGridColumn("noTrx", "No Transaksi", 1.2f, content = { SelWarna(it.noTrx.orEmpty(), PenerimaanPiutangNoTrxColor(c)(it)) }),
                    ErpGridColumn("tanggal", "Tanggal", 1.2f, content = { SelWarna(it.tanggal.orEmpty(), PenerimaanPiutangTanggalColor(c)(it)) }),
                    ErpGridColumn("customer", "Customer", 1.5f, content = { SelWarna(it.namaCustomer ?: it.customer.orEmpty(), PenerimaanPiutangCustomerColor(c)(it)) }),
                    ErpGridColumn("metode", "Metode", 0.8f, content = { SelWarna(it.metodeBayar.orEmpty(), PenerimaanPiutangMetodeColor(c)(it)) }),
                    ErpGridColumn("bayar", "Diterima", 1f, alignRight = true, content = { SelWarna(formatThousandSeparator(it.bayar ?: 0.0), PenerimaanPiutangBayarColor(c)(it)) }),
                    ErpGridColumn("noBG", "No BG", 0.8f, content = { SelWarna(it.noBG.orEmpty(), PenerimaanPiutangNoBgColor(c)(it)) }),
                    ErpGridColumn("keterangan", "Keterangan", 1.5f, content = { SelWarna(it.keterangan.orEmpty(), PenerimaanPiutangKeteranganColor(c)(it)) }),
                ), null, {}, Modifier.weight(1f),
                mobileCardTitle = { it.noTrx.orEmpty() }, mobileCardSubtitle = { it.namaCustomer.orEmpty() },
                mobileCardRightPrimary = { formatThousandSeparator(it.bayar ?: 0.0) },
            )
        }
    }
    // Dismissing, closing or picking all clear the flag. A pick first goes through
    // vm.pilihCustomer.
    if (showCariCustomer.value) DialogCari({ showCariCustomer.value = false }) {
        CariCustomer(onClose = { showCariCustomer.value = false }, onItemClick = { vm.pilihCustomer(it); showCariCustomer.value = false })
    }
    if (showPilihFaktur.value) DialogCari({ showPilihFaktur.value = false }) {
        // The chosen invoice is written straight to vm.faktur, which both the invoice field and
        // the "Sisa faktur" text read.
        PilihFakturSheet(vm.fakturTerbuka, { showPilihFaktur.value = false }) { vm.faktur = it; showPilihFaktur.value = false }
    }
}
