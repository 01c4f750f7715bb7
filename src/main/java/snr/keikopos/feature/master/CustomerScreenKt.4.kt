/*
 * Helpers for a Compose customer master screen: saving a customer's point value, choosing a
 * customer to edit, drawing the customer list sheet and closing the customer type sheet. None of
 * them keeps state of its own; the caller passes MutableState delegates in and the functions write
 * to them through setter helpers. Work that suspends, such as saving points, showing warnings or
 * running ERP sync, is launched on the CoroutineScope the caller supplies. Each function therefore
 * returns at once, and its results show up later through the shared state and the snackbar host.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.master.controller.CustomerController
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.CustomerModel
import snr.keikopos.shared.repository.CustomerRepository

// Saves the new point value of a customer; without a logged-in user only a warning is shown.
private fun simpanPointCustomer(sessionManager: SessionManager, scope: CoroutineScope, toastLevelDelegate: MutableState<ToastLevel>, snackbarHostState: SnackbarHostState, customerRepo: CustomerRepository, loadData: (Boolean) -> Unit, isSimpanPointDelegate: MutableState<Boolean>, isEditDelegate: MutableState<Boolean>, customerItemDelegate: MutableState<CustomerModel?>, target: CustomerModel, nilaiBaru: Double) {
            // A null user id and an empty user id both count as no logged-in user, so neither case
            // reaches the repository.
            val userId = sessionManager.getUserId()
            when {
                // The toast level is set before the coroutine is launched, so it already reads
                // Warning when the warning snackbar is shown.
                userId.isNullOrEmpty() -> { setToastLevel(toastLevelDelegate, ToastLevel.Warning)
                    scope.launch {
                        simpanPointCustomerWarning(
                            snackbarHostState = snackbarHostState,
                        )                    }
                }
                else -> {
                    // The save runs in its own coroutine and this function returns before it
                    // finishes. The repository, the reload callback and the saving, edit and
                    // selected-item delegates are all handed over, so the outcome is reported
                    // through them and the snackbar.
                    scope.launch {
                        simpanPointCustomerSave(
                            customerRepo = customerRepo,
                            target = target,
                            nilaiBaru = nilaiBaru,
                            snackbarHostState = snackbarHostState,
                            loadData = loadData,
                            isSimpanPointDelegate = isSimpanPointDelegate,
                            toastLevelDelegate = toastLevelDelegate,
                            isEditDelegate = isEditDelegate,
                            customerItemDelegate = customerItemDelegate,
                        )                    }
                }
            }
}

/**
 * Switches the form to editing the given customer. It stores the item, copies its id into the form
 * id state and only then raises the edit flag, so the item and id are already set when the flag
 * changes.
 */
private fun pilihCustomerUntukEdit(customerItemDelegate: MutableState<CustomerModel?>, idCustomerFormDelegate: MutableState<String>, isEditDelegate: MutableState<Boolean>, item: CustomerModel) {
            setCustomerItem(customerItemDelegate, item)
            setIdCustomerForm(idCustomerFormDelegate, item.id)
            setIsEdit(isEditDelegate, true)
}

// Content of the responsive sheet that lists the customers.
@Composable
private fun ColumnScope.customerListDialogContent(showListDialogDelegate: MutableState<Boolean>, useTwoPane: Boolean, formDiSheet: Boolean, isWideScreenDelegate: State<Boolean>, searchTextDelegate: MutableState<String>, urutKeyDelegate: MutableState<String>, urutNaikDelegate: MutableState<Boolean>, filteredCustomerDelegate: MutableState<List<CustomerModel>>, terapkanCustomerKeForm: ((CustomerModel) -> Unit), showFormCustomerDelegate: MutableState<Boolean>, ubahPointTargetDelegate: MutableState<CustomerModel?>, ubahPointInputDelegate: MutableState<String>, showUbahPointSheetDelegate: MutableState<Boolean>) {
                Column(modifier = Modifier.padding(16.dp)) {
                    // The title row with its close button appears only on wide screens; on narrow
                    // screens the list starts at the top. The check calls CommonUiDimens directly
                    // rather than reading isWideScreenDelegate.
                    if (CommonUiDimens.isWideScreen()) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = "Daftar Customer",
                                style = MaterialTheme.typography.titleLarge,
                            )
                            // The remember block keeps one lambda instance across recompositions.
                            // That lambda holds the showListDialogDelegate passed at first
                            // composition.
                            CustomIconButton(
                                icon = Icons.Default.Cancel,
                                onClick = remember { { setShowListDialog(showListDialogDelegate, false) } },
                                tooltip = "Tutup",
                                contentDescription = "Tutup dialog daftar pelanggan",
                            )
                        }
                        Spacer(Modifier.height(16.dp))
                    }
                    // Choosing a customer calls terapkanCustomerKeForm. The dialog, form and
                    // point-sheet delegates are passed down so the list can open or close those
                    // surfaces itself.
                    CustomerListSection(
                        useTwoPane = useTwoPane,
                        formDiSheet = formDiSheet,
                        isWideScreenDelegate = isWideScreenDelegate,
                        searchTextDelegate = searchTextDelegate,
                        urutKeyDelegate = urutKeyDelegate,
                        urutNaikDelegate = urutNaikDelegate,
                        filteredCustomerDelegate = filteredCustomerDelegate,
                        onPilihCustomer = terapkanCustomerKeForm,
                        showListDialogDelegate = showListDialogDelegate,
                        showFormCustomerDelegate = showFormCustomerDelegate,
                        ubahPointTargetDelegate = ubahPointTargetDelegate,
                        ubahPointInputDelegate = ubahPointInputDelegate,
                        showUbahPointSheetDelegate = showUbahPointSheetDelegate,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
}

// Closes the customer type sheet; in the ERP workspace the controller is also triggered.
private fun closeCustomerTypeSheet(pakaiWorkspaceErp: Boolean, scope: CoroutineScope, showCustomerTypeSheetDelegate: MutableState<Boolean>, erpController: CustomerController) {
        // The sheet is hidden before any sync starts, so closing never waits for the ERP call.
        setShowCustomerTypeSheet(showCustomerTypeSheetDelegate, false)
        if (pakaiWorkspaceErp) {
            // The sync is only launched and not awaited; outside the ERP workspace closing just
            // hides the sheet.
            scope.launch { erpSyncCustomer(erpController = erpController) }
        }
}

/**
 * Works like closeCustomerTypeSheet, with the same hide-first order and the same ERP check, but it
 * launches erpSyncCustomerAlt instead of erpSyncCustomer.
 */
private fun closeCustomerTypeSheetFromContent(pakaiWorkspaceErp: Boolean, scope: CoroutineScope, showCustomerTypeSheetDelegate: MutableState<Boolean>, erpController: CustomerController) {
        setShowCustomerTypeSheet(showCustomerTypeSheetDelegate, false)
        if (pakaiWorkspaceErp) {
            scope.launch { erpSyncCustomerAlt(erpController = erpController) }
        }
}
