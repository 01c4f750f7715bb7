package snr.keikopos.feature.master

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.master.controller.CustomerController
import snr.keikopos.global.CustomInput
import snr.keikopos.global.formatDecimal
import snr.keikopos.global.toProperCase
import snr.keikopos.models.CustomerModel
import snr.keikopos.shared.repository.CustomerRepository

@Composable
private fun ColumnScope.CustomerFormSheetContent(
    showList: Boolean,
    focusNama: FocusRequester,
    focusAlamat: FocusRequester,
    focusNPWP: FocusRequester,
    scope: CoroutineScope,
    saveCustomer: (CustomerModel) -> Unit,
    deleteCustomer: (String) -> Unit,
    isEdit: MutableState<Boolean>,
    focusKode: FocusRequester,
    getAutoCode: (String) -> Unit,
    enterKodeCustomer: (String) -> Unit,
    customerItem: MutableState<CustomerModel>,
    showListDialog: MutableState<Boolean>,
    useTwoPane: Boolean,
    showScanner: MutableState<Boolean>,
    focusRegion: FocusRequester,
    focusTelepon: FocusRequester,
    focusEmail: FocusRequester,
    focusSaldoAwal: FocusRequester,
    showCustomerTypeSheet: MutableState<Boolean>,
    focusLimit: FocusRequester,
    isProcessing: MutableState<Boolean>,
    ubahPointTarget: MutableState<CustomerModel?>,
    ubahPointInput: MutableState<String>,
    showUbahPointSheet: MutableState<Boolean>,
    onBack: () -> Unit,
    idCustomerForm: MutableState<String?>,
    showDeleteConfirm: MutableState<Boolean>,
    kodeBentrok: MutableState<String?>,
    sessionManager: SessionManager,
    customerRepo: CustomerRepository,
    loadData: suspend () -> Unit,
    formDiSheet: Boolean,
    toastLevel: MutableState<String>,
    snackbarHostState: SnackbarHostState,
    showFormCustomer: MutableState<Boolean>
) {
    // Arguments are positional, so their order must match CustomerFormSection's parameters
    // exactly. Many share a type (FocusRequester, MutableState<Boolean>), so a swap would still
    // compile but wire the wrong state.
    CustomerFormSection(
        showList, focusNama, focusAlamat, focusNPWP, scope, saveCustomer,
        deleteCustomer, isEdit, focusKode, getAutoCode, enterKodeCustomer,
        customerItem, showListDialog, useTwoPane, showScanner, focusRegion,
        focusTelepon, focusEmail, focusSaldoAwal, showCustomerTypeSheet, focusLimit,
        isProcessing, ubahPointTarget, ubahPointInput,
        showUbahPointSheet, onBack, idCustomerForm, showDeleteConfirm,
        kodeBentrok, sessionManager, customerRepo, loadData, formDiSheet,
        toastLevel, snackbarHostState, showFormCustomer
    )
}

/**
 * Handles a scanned barcode. The ERP workspace hands lookup and entry to the controller. Otherwise
 * the code goes into the form and is looked up locally.
 */
private fun onCustomerBarcodeScanned(
    pakaiWorkspaceErp: Boolean,
    scope: CoroutineScope,
    erpController: CustomerController,
    customerItem: MutableState<CustomerModel>,
    ambilCustomerDariKode: suspend (String) -> Unit,
    showScanner: MutableState<Boolean>,
    barcode: String
) {
    if (pakaiWorkspaceErp) {
        scope.launch { erpController.fetchAndEnterCustomer(barcode) }
    } else {
        // The code is written before the lookup is launched, so the form already holds the scanned
        // value while the lookup runs.
        customerItem.value = customerItem.value.copy(kode = barcode)
        scope.launch { ambilCustomerDariKode(barcode) }
    }
    // Runs right after the coroutines are launched, so the scanner closes without waiting for the
    // lookup to finish.
    showScanner.value = false
}

// ── List Header Callbacks ─────────────────────────────────────────────────────

private fun onSearchTextChange(searchText: MutableState<String>, text: String) {
    searchText.value = text
}

private fun onUrutKeyChange(urutKey: MutableState<String>, key: String) {
    urutKey.value = key
}

private fun onUrutNaikChange(urutNaik: MutableState<Boolean>, naik: Boolean) {
    urutNaik.value = naik
}

// ── Search Field ──────────────────────────────────────────────────────────────

@Composable
private fun CustomerSearchField(
    searchText: MutableState<String>,
    mod: Modifier
) {
    CustomInput(
        value = searchText.value,
        onValueChange = { searchText.value = it },
        label = "Cari Daftar Customer",
        modifier = mod,
        placeHolder = "Kode atau nama...",
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        contentDescription = "Cari customer berdasarkan kode atau nama"
    )
}

// ── List Item Callbacks ───────────────────────────────────────────────────────

private fun onCustomerPicked(
    terapkanCustomerKeForm: (CustomerModel?) -> Unit,
    useTwoPane: Boolean,
    formDiSheet: Boolean,
    showListDialog: MutableState<Boolean>,
    showFormCustomer: MutableState<Boolean>,
    item: CustomerModel
) {
    // The customer is applied to the form before the list closes or the form sheet opens.
    terapkanCustomerKeForm(item)
    // In two-pane layout the list stays visible beside the form, so only the single-pane dialog is
    // dismissed.
    if (!useTwoPane) {
        showListDialog.value = false
    }
    if (formDiSheet) {
        showFormCustomer.value = true
    }
}

private fun onUbahPointClicked(
    ubahPointTarget: MutableState<CustomerModel?>,
    ubahPointInput: MutableState<String>,
    showUbahPointSheet: MutableState<Boolean>,
    item: CustomerModel
) {
    ubahPointTarget.value = item
    // A customer with no point value starts the edit field at 0.
    ubahPointInput.value = formatDecimal(item.point ?: 0.0)
    showUbahPointSheet.value = true
}

// ── Filtered List + Items ─────────────────────────────────────────────────────

private fun LazyListScope.CustomerListItems(
    filteredCustomer: MutableState<List<CustomerModel>>,
    useTwoPane: Boolean,
    formDiSheet: Boolean,
    terapkanCustomerKeForm: (CustomerModel?) -> Unit,
    showListDialog: MutableState<Boolean>,
    showFormCustomer: MutableState<Boolean>,
    isWideScreen: State<Boolean>,
    ubahPointTarget: MutableState<CustomerModel?>,
    ubahPointInput: MutableState<String>,
    showUbahPointSheet: MutableState<Boolean>
) {
    items(filteredCustomer.value) { item ->
        CustomerListItem(item, useTwoPane, formDiSheet, terapkanCustomerKeForm,
                         showListDialog, showFormCustomer, isWideScreen,
                         ubahPointTarget, ubahPointInput, showUbahPointSheet)
    }
    // The empty state is added as a list item, so it appears in place of rows only when the
    // filtered list has none.
    if (filteredCustomer.value.isEmpty()) {
        item {
            // Empty state jika tidak ada customer hasil pencarian
            EmptyStateOrder(modifier = Modifier.padding(vertical = 16.dp))
        }
    }
}

// ── Form Callbacks ────────────────────────────────────────────────────────────

// Enter on the code field: resolve the code in the background, then move on to the name field
private fun KeyboardActionScope.onKodeCustomerDone(
    scope: CoroutineScope,
    getAutoCode: (String) -> Unit,
    enterKodeCustomer: (String) -> Unit,
    focusNama: FocusRequester,
    customerItem: MutableState<CustomerModel>
) {
    // The code is read inside the coroutine, so it is the value current when the coroutine runs,
    // not when Enter was pressed.
    scope.launch {
        val kode = customerItem.value.kode.orEmpty()
        if (kode.isBlank()) getAutoCode(kode) else enterKodeCustomer(kode)
        focusNama.requestFocus()
    }
}

private fun onKodeCustomerChange(customerItem: MutableState<CustomerModel>, text: String) {
    // Every keystroke is passed through toProperCase, so the stored code is always in that form,
    // not as typed.
    customerItem.value = customerItem.value.copy(kode = toProperCase(text))
}
