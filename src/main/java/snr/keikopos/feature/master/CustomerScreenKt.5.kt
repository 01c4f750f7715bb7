/*
 * Lays out the customer screen body: a Box holding a Row with the customer form and, only in
 * two-pane mode with the list shown, the customer list beside it, plus a snackbar host placed over
 * the bottom edge. The caller owns every piece of state and passes it in as State or MutableState
 * objects. The same objects, such as showListDialog, ubahPointTarget, ubahPointInput,
 * showUbahPointSheet and showFormCustomer, go to both the form and the list, so a change made in
 * one section is seen by the other. The form also gets toastLevel, and the snackbar reads
 * toastLevel to style each message.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.data.SessionManager
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.CustomerRepository

// Composables that lay out the body of the customer screen and its snackbar host.
@Composable
private fun customerSnackbarContent(
    toastLevel: MutableState<ToastLevel>,
    data: SnackbarData
) {
    // The level is read when each snackbar composes, so the style follows whatever toastLevel
    // holds at that moment, and a later change to toastLevel recomposes the snackbar.
    val level = toastLevel.value
    CustomToastSnackbar(data = data, toastLevel = level)
}

/**
 * useTwoPane and showList pick the layout. With both true, the Box and Row fill the screen and the
 * form takes 0.45 of the width while the list takes 0.55. With useTwoPane true and showList false,
 * the form stands alone at its wrapped height. With useTwoPane false, the form alone takes the
 * full Row width.
 */
@Composable
private fun customerScreenContent(
    useTwoPane: Boolean,
    showList: Boolean,
    snackbarHostState: SnackbarHostState,
    focusNama: FocusRequester,
    focusAlamat: FocusRequester,
    focusNPWP: FocusRequester,
    scope: CoroutineScope,
    saveCustomer: suspend () -> Unit,
    deleteCustomer: suspend () -> Unit,
    isEdit: MutableState<Boolean>,
    focusKode: FocusRequester,
    getAutoCode: suspend () -> String,
    enterKodeCustomer: (String) -> Unit,
    customerItem: MutableState<Customer?>,
    showListDialog: MutableState<Boolean>,
    showScanner: MutableState<Boolean>,
    focusRegion: FocusRequester,
    focusTelepon: FocusRequester,
    focusEmail: FocusRequester,
    focusSaldoAwal: FocusRequester,
    showCustomerTypeSheet: MutableState<Boolean>,
    focusLimit: FocusRequester,
    isProcessing: MutableState<Boolean>,
    ubahPointTarget: MutableState<SearchItem.CustomerItem?>,
    ubahPointInput: MutableState<String>,
    showUbahPointSheet: MutableState<Boolean>,
    onBack: () -> Unit,
    idCustomerForm: MutableState<Long?>,
    showDeleteConfirm: MutableState<Boolean>,
    kodeBentrok: MutableState<Boolean>,
    sessionManager: SessionManager,
    customerRepo: CustomerRepository,
    loadData: (Long?) -> Unit,
    formDiSheet: Boolean,
    toastLevel: MutableState<ToastLevel>,
    showFormCustomer: MutableState<Boolean>,
    isWideScreen: State<Boolean>,
    searchText: MutableState<String>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    filteredCustomer: MutableState<List<Customer?>>,
    terapkanCustomerKeForm: (Customer?) -> Unit
) {
    // In two-pane mode with the list hidden, the Box fills only the width, so its height follows
    // the wrapped form. In every other case it fills the whole available space.
    val customerBoxModifier =
        if (useTwoPane && !showList) Modifier.fillMaxWidth() else Modifier.fillMaxSize()
    Box(modifier = customerBoxModifier) {
        // With the list shown, the Row fills the Box so that children using fillMaxHeight get the
        // full height. Otherwise the Row only pads and sizes itself to the form.
        val contentModifier =
            if (showList) Modifier.fillMaxSize().padding(16.dp) else Modifier.padding(16.dp)
        Row(contentModifier) {
            // The weights split the width left after the 32dp spacer. For example, in an 832dp
            // Row, 800dp remains, giving the form 360dp and the list 440dp. A weight of 1f with no
            // list beside it gives the form the whole width.
            val formModifier =
                Modifier.weight(
                    if (useTwoPane && showList) 0.45f else 1f
                ).then(
                    if (showList) Modifier.fillMaxHeight() else Modifier.wrapContentHeight()
                )
            // isRowList receives useTwoPane, and showSheet receives the same showFormCustomer
            // state that the list section gets.
            CustomerFormSection(
                showList = showList,
                focusNama = focusNama,
                focusAlamat = focusAlamat,
                focusNPWP = focusNPWP,
                scope = scope,
                saveCustomer = saveCustomer,
                deleteCustomer = deleteCustomer,
                isEdit = isEdit,
                focusKode = focusKode,
                getAutoCode = getAutoCode,
                enterKodeCustomer = enterKodeCustomer,
                customerItem = customerItem,
                showListDialog = showListDialog,
                isRowList = useTwoPane,
                showScanner = showScanner,
                focusRegion = focusRegion,
                focusTelepon = focusTelepon,
                focusEmail = focusEmail,
                focusSaldoAwal = focusSaldoAwal,
                showCustomerTypeSheet = showCustomerTypeSheet,
                focusLimit = focusLimit,
                isProcessing = isProcessing,
                ubahPointTarget = ubahPointTarget,
                ubahPointInput = ubahPointInput,
                showUbahPointSheet = showUbahPointSheet,
                onBack = onBack,
                idCustomerForm = idCustomerForm,
                showDeleteConfirm = showDeleteConfirm,
                kodeBentrok = kodeBentrok,
                sessionManager = sessionManager,
                customerRepo = customerRepo,
                loadData = loadData,
                formDiSheet = formDiSheet,
                toastLevel = toastLevel,
                snackbarHostState = snackbarHostState,
                showSheet = showFormCustomer,
                modifier = formModifier
            )

            // In single-pane mode the list is never placed here, even when showList is true, and
            // the form then fills the Row by itself.
            if (useTwoPane && showList) {
                Spacer(modifier = Modifier.width(32.dp))
                val listModifier = Modifier.weight(0.55f).fillMaxHeight()
                CustomerListSection(
                    useTwoPane = useTwoPane,
                    formDiSheet = formDiSheet,
                    isWideScreen = isWideScreen,
                    searchText = searchText,
                    urutKey = urutKey,
                    urutNaik = urutNaik,
                    filteredCustomer = filteredCustomer,
                    terapkanCustomerKeForm = terapkanCustomerKeForm,
                    showListDialog = showListDialog,
                    showFormCustomer = showFormCustomer,
                    ubahPointTarget = ubahPointTarget,
                    ubahPointInput = ubahPointInput,
                    showUbahPointSheet = showUbahPointSheet,
                    modifier = listModifier
                )
            }
        }
        // The snackbar is aligned to the bottom centre of the Box. Because it is declared after
        // the Row, it is drawn on top of the form and list.
        val snackbarModifier =
            Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp)
        // Each message posted to snackbarHostState is rendered through customerSnackbarContent
        // with the current toast level.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = snackbarModifier
        ) { data ->
            customerSnackbarContent(toastLevel, data)
        }
    }
}
