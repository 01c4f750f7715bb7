/*
 * Shows the customer list of the desktop with a toolbar over a CustomerController that the caller
 * passes in and keeps. The form lives in a bottom sheet opened by the new button, by picking a
 * row, or by the controller setting idCustomerForm. Field edits write copies into
 * controller.customer. Save and delete run in coroutines and close the sheet only when they return
 * true. A non-null kodeBentrok raises a dialog that either merges into the row holding the code or
 * sends the user back to change the code.
 */
package snr.keikopos.feature.master.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.FlashAuto
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.feature.master.CustomerDesktopGrid
import snr.keikopos.feature.master.controller.CustomerController
import snr.keikopos.global.CommonCompactSwitch
import snr.keikopos.global.CommonFormSheet
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomDateInput
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatDecimal
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.ingatTeksAngka
import snr.keikopos.global.onEnterAksi
import snr.keikopos.models.CustomerModel
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpSearchField
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.components.WinUiToggleSwitch
import snr.sollero.feature.master.ui2.saveCustomerAdopsiAndHideForm
import snr.sollero.feature.master.ui2.warnUnknownPemegangKode

/**
 * The customer workspace of the desktop: the grid of customers with its search and totals, and
 * the customer form in a window, over [controller]. A code already held by another customer can
 * be merged into that row.
 */
@Composable
fun CustomerWorkspaceView(
    controller: CustomerController,
    modifier: Modifier = Modifier,
    onOpenCustomerType: () -> Unit,
    onEditPoint: (CustomerModel) -> Unit,
    onScan: () -> Unit,
    onBack: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    // Sets the level first so the snackbar draws with it. Then it launches showSnackbar, so
    // callers do not wait for the message to be dismissed.
    val notifyUser: suspend (String, ToastLevel) -> Unit = { msg, lvl -> toastLevel.value = lvl; scope.launch { snackbarHostState.showSnackbar(msg) } }
    // Opens and closes the form sheet; everything that opens the form sets it to true.
    val showMobileForm = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    // Handed to CustomerKodeAction, so Enter on the code can move focus to the name field.
    val focusNama = remember { FocusRequester() }
    // A snapshot of the customer for this composition. Handlers copy from it to replace
    // controller.customer one field at a time.
    val c = controller.customer
    val ubah = { baru: CustomerModel -> controller.customer = baru }
    // A customer picked by code (Enter or scan) opens in the form.
    LaunchedEffect(controller.idCustomerForm) { if (controller.idCustomerForm != null) showMobileForm.value = true }

    Box(modifier) {
        Column(Modifier.fillMaxSize()) {
            // The toolbar holds search, the deleted-rows toggle, the receivable summary and the
            // action buttons.
            Row(Modifier.fillMaxWidth().padding(12.dp, 8.dp), Arrangement.spacedBy(10.dp), Alignment.CenterVertically) {
                // Both typing and clearing store the text and then refresh the filtered list.
                ErpSearchField(controller.searchCustomerText, { controller.searchCustomerText = it; controller.refreshFilteredList() },
                    "Cari kode, nama, telepon, alamat...", Modifier.weight(1f), onClear = { controller.searchCustomerText = ""; controller.refreshFilteredList() })
                WinUiToggleSwitch(controller.tampilTerhapus, controller::toggleTampilTerhapus, "Terhapus")
                // Shows the count of customers with receivables and their total balance with
                // thousand separators.
                ErpStatusPill("${controller.totalPelangganBerpiutang} berpiutang · ${formatThousandSeparator(controller.totalSaldoPiutang)}", ErpPillTone.INFO)
                ErpButton("Tipe Customer", onOpenCustomerType, compact = true)
                ErpButton("Scan", onScan, compact = true)
                // Clears the form before opening it, so a new customer never starts from the last
                // one picked.
                ErpButton("Customer Baru", { controller.resetForm(); showMobileForm.value = true }, variant = ErpButtonVariant.PRIMARY, compact = true, leadingIcon = Icons.Default.Add)
            }
            // A row click loads that customer into the controller and opens the form. onEditPoint
            // is passed straight through to the grid.
            CustomerDesktopGrid(controller.filteredCustomer, { controller.pilihCustomer(it); showMobileForm.value = true }, onEditPoint, Modifier.weight(1f).fillMaxWidth())
        }
        // Composed only while the form is closed. The sheet has its own host on the same state, so
        // messages appear in one place at a time.
        if (!showMobileForm.value) SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter).padding(16.dp)) { CustomToastSnackbar(it, toastLevel.value) }
    }

    // The title follows isEdit. The sheet state is created with skipPartiallyExpanded set to true,
    // so the sheet opens fully expanded.
    CommonFormSheet(showMobileForm.value, { showMobileForm.value = false }, if (controller.isEdit) "Ubah Customer" else "Customer Baru",
        rememberModalBottomSheetState(true), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Enter runs CustomerKodeAction in a coroutine. The trailing icon asks the controller for
        // an automatic code with the same message callback.
        CustomInput(c.kode, { ubah(c.copy(kode = it)) }, "Kode",
            Modifier.fillMaxWidth().onEnterAksi { scope.launch { CustomerKodeAction(controller, focusNama, notifyUser).execute() } },
            trailingIcon = { CustomIconButton(Icons.Default.FlashAuto, { controller.generateAutoKode(notifyUser) }, contentDescription = "Kode otomatis") })
        CustomInput(c.nama, { ubah(c.copy(nama = it)) }, "Nama Customer", Modifier.fillMaxWidth().focusRequester(focusNama))
        CustomInput(c.alamat.orEmpty(), { ubah(c.copy(alamat = it)) }, "Alamat", Modifier.fillMaxWidth())
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CustomInput(c.region.orEmpty(), { ubah(c.copy(region = it)) }, "Region", Modifier.weight(1f))
            CustomInput(c.telepon.orEmpty(), { ubah(c.copy(telepon = it)) }, "Telepon", Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CustomInput(c.email.orEmpty(), { ubah(c.copy(email = it)) }, "Email", Modifier.weight(1f))
            CustomExposedDropdown(c.tipeHarga.orEmpty(), "Tipe Harga", options = controller.listCustomerTypes,
                onOptionSelected = { ubah(c.copy(tipeHarga = it)) }, modifier = Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The write-back copies from controller.customer read at call time rather than from
            // the snapshot c. The parsed value, which may be null, is stored as is.
            val (saldoAwal, onSaldoAwal) = ingatTeksAngka(c.saldoAwal) { ubah(controller.customer.copy(saldoAwal = it)) }
            CustomInput(saldoAwal, onSaldoAwal, "Saldo Awal", Modifier.weight(1f), visualTransformation = ThousandSeparatorTransformation())
            // Balance after transactions, computed by the controller; readOnly with a no-op
            // handler.
            CustomInput(formatThousandSeparator(controller.saldoAkhir), {}, "Saldo Akhir", Modifier.weight(1f), readOnly = true)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // An empty or unparsable limit is stored as 0.0, unlike the opening balance.
            val (limit, onLimit) = ingatTeksAngka(c.limitPiutang) { ubah(controller.customer.copy(limitPiutang = it ?: 0.0)) }
            CustomInput(limit, onLimit, "Limit Piutang", Modifier.weight(1f), visualTransformation = ThousandSeparatorTransformation())
            // Remaining credit is computed by the controller and only displayed here.
            CustomInput(formatThousandSeparator(controller.sisaLimit), {}, "Sisa Limit", Modifier.weight(1f), readOnly = true)
        }
        CustomInput(c.npwp.orEmpty(), { ubah(c.copy(npwp = it)) }, "NPWP", Modifier.fillMaxWidth())
        // The switch maps to the integer flag, 1 for on and 0 for off.
        CommonCompactSwitch(c.nonPoint == 1, { ubah(c.copy(nonPoint = if (it) 1 else 0)) }, "Non Point", "Pelanggan ini tidak mendapat poin dari transaksi")
        val (konversi, onKonversi) = ingatTeksAngka(c.pointKonversi) { ubah(controller.customer.copy(pointKonversi = it)) }
        CustomInput(konversi, onKonversi, "Konversi Point (Rp per 1 point)", Modifier.fillMaxWidth())
        CustomDateInput(c.pointExpired.orEmpty(), { ubah(c.copy(pointExpired = it)) }, "Kedaluwarsa Point")
        // Shown only while the controller reports the points as expired.
        if (controller.isPointExpired) Text("Point sudah kedaluwarsa — tidak bisa ditukar sebelum diperpanjang.", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Always available. EDIT POINT appears only for a saved customer and passes the form's
            // snapshot.
            CustomButton("PERPANJANG 1 TAHUN", controller::perpanjangPoint1Tahun, variant = CustomButtonVariant.Neutral)
            if (controller.isEdit) CustomButton("EDIT POINT", { onEditPoint(c) }, variant = CustomButtonVariant.Neutral)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Runs in a coroutine, and the sheet closes only when saveCustomer returns true. On
            // failure the form stays open with the controller's message. The button shows loading
            // while isProcessing is true.
            CustomButton(if (controller.isEdit) "UPDATE" else "SIMPAN", { scope.launch { if (controller.saveCustomer(notifyUser)) showMobileForm.value = false } },
                Modifier.weight(1f), isLoading = controller.isProcessing)
            if (controller.isEdit) CustomButton("HAPUS", { showDeleteConfirm.value = true }, Modifier.weight(1f), variant = CustomButtonVariant.Danger)
        }
        // while the form is open, the controller's messages show in it
        SnackbarHost(snackbarHostState) { CustomToastSnackbar(it, toastLevel.value) }
    }

    // The confirm hides the dialog at once, and the sheet closes only if deleteCustomer returns
    // true.
    if (showDeleteConfirm.value) CustomDialog(
        "Hapus Customer?", { showDeleteConfirm.value = false; scope.launch { if (controller.deleteCustomer(notifyUser)) showMobileForm.value = false } },
        message = "Yakin ingin menghapus ${c.nama}?", onDismiss = { showDeleteConfirm.value = false }, confirmText = "HAPUS", dismissText = "BATAL",
    )
    // Composed while the controller holds a code conflict. Merging with a blank holder id only
    // warns. Otherwise the form is saved into the holder's row and the sheet is hidden. Dismissing
    // clears the conflict, and a null message leaves only the question text.
    controller.kodeBentrok?.let { bentrok ->
        CustomDialog(
            "Kode Sudah Dipakai",
            { scope.launch { if (bentrok.idPemegang.isBlank()) warnUnknownPemegangKode(notifyUser) else saveCustomerAdopsiAndHideForm(controller, bentrok.idPemegang, notifyUser, showMobileForm) } },
            message = (bentrok.message ?: "") + ". Gabungkan isian ini ke baris yang memakai kode itu?",
            onDismiss = { controller.kodeBentrok = null }, confirmText = "GABUNG", dismissText = "GANTI KODE",
        )
    }
}
