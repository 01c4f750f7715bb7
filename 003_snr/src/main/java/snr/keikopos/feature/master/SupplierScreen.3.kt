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
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.SupplierModel

// Loads the given supplier into the form and switches it to edit mode.
private fun onSupplierEdit(
    supplierItem: MutableState<SupplierModel>,
    idSupplierForm: MutableState<String>,
    isEdit: MutableState<Boolean>,
    item: SupplierModel
) {
    // The form's item, its id field and the edit flag are all set here, so opening a supplier for
    // editing always leaves the three consistent.
    supplierItem.value = item
    idSupplierForm.value = item.id
    isEdit.value = true
}

// Content of the supplier list sheet; the title row with a close button is shown only on wide screens.
@Composable
private fun ColumnScope.SupplierScreenSheetContent(
    showListDialog: MutableState<Boolean>,
    isWideScreen: State<Boolean>,
    formDiSheet: Boolean,
    searchText: MutableState<String>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    filteredSupplier: MutableState<List<SupplierModel>>,
    terapkanSupplierKeForm: (SupplierModel) -> Unit,
    showFormSupplier: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.padding(16.dp)
    ) {
        // This check calls CommonUiDimens.isWideScreen() directly; the isWideScreen state
        // parameter is only passed on to SupplierListSection.
        if (CommonUiDimens.isWideScreen()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Daftar Supplier", style = MaterialTheme.typography.titleLarge)
                CustomIconButton(
                    icon = Icons.Default.Cancel,
                    onClick = { showListDialog.value = false },
                    tooltip = "Tutup",
                    contentDescription = "Tutup dialog daftar supplier"
                )
            }
            // The spacer sits inside the wide-screen branch, so narrow screens get no gap above
            // the list.
            Spacer(modifier = Modifier.height(16.dp))
        }
        SupplierListSection(
            isWideScreen = isWideScreen,
            formDiSheet = formDiSheet,
            searchText = searchText,
            urutKey = urutKey,
            urutNaik = urutNaik,
            filteredSupplier = filteredSupplier,
            terapkanSupplierKeForm = terapkanSupplierKeForm,
            showListDialog = showListDialog,
            showFormSupplier = showFormSupplier,
            modifier = Modifier.fillMaxSize()
        )
    }
}

@Composable
private fun SupplierSnackbar(
    toastLevel: MutableState<ToastLevel>,
    data: SnackbarData

) {
    // The level is read from the shared state at composition rather than stored with the snackbar,
    // so changing toastLevel while a snackbar is visible restyles that snackbar too.
    CustomToastSnackbar(snackbarData = data, level = toastLevel.value)
}
