package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FlashAuto
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.toProperCase
import snr.keikopos.models.SupplierModel

// Supplier list and search field, the form's keyboard actions and fields,
// and their callbacks.
// State accessors declared elsewhere in this screen and used here:
// fun readIsWideScreen(isWideScreen: State<Boolean>): Boolean
// fun readFilteredSuppliers(filteredSupplier: MutableState<List<SupplierModel>>): List<SupplierModel>
// fun readSearchText(searchText: MutableState<String>): String
// fun writeSearchText(searchText: MutableState<String>, s: String)
// fun readSupplierItem(supplierItem: MutableState<SupplierModel>): SupplierModel
// fun writeSupplierItem(supplierItem: MutableState<SupplierModel>, model: SupplierModel)
// fun writeUrutKey(urutKey: MutableState<String>, s: String)
// fun writeUrutNaik(urutNaik: MutableState<Boolean>, z: Boolean)
// fun writeShowListDialog(showListDialog: MutableState<Boolean>, z: Boolean)
// fun writeShowFormSupplier(showFormSupplier: MutableState<Boolean>, z: Boolean)

private fun onSearchTextChange(
    searchText: MutableState<String>,
    it: String
) {
    writeSearchText(searchText, it)
}

private fun onUrutKeyChange(
    urutKey: MutableState<String>,
    it: String
) {
    writeUrutKey(urutKey, it)
}

private fun onUrutNaikChange(
    urutNaik: MutableState<Boolean>,
    it: Boolean
) {
    writeUrutNaik(urutNaik, it)
}

@Composable
private fun SupplierSearchField(
    searchText: MutableState<String>,
    modifier: Modifier = Modifier
) {
    CustomInput(
        value = readSearchText(searchText),
        onValueChange = remember {
            { newValue: String -> writeSearchText(searchText, newValue) }
        },
        hint = "Cari Daftar Supplier",
        modifier = modifier,
        leadingIcon = searchFieldLeadingIcon(),
        placeholder = "Kode atau nama...",
        semanticsTag = "Cari supplier berdasarkan kode atau nama"
    )
}

private fun onSupplierPicked(
    terapkanSupplierKeForm: (SupplierModel) -> Unit,
    formDiSheet: Boolean,
    isWideScreen: State<Boolean>,
    showListDialog: MutableState<Boolean>,
    showFormSupplier: MutableState<Boolean>,
    item: SupplierModel
) {
    // The supplier is applied before any visibility change, so the form already holds the picked
    // values when it appears.
    terapkanSupplierKeForm(item)
    // On narrow screens the list sits in a dialog over the form, so it closes after a pick. On
    // wide screens the list stays open beside the form.
    if (!readIsWideScreen(isWideScreen)) writeShowListDialog(showListDialog, false)
    // When the form lives in a sheet, picking a supplier also opens that sheet.
    if (formDiSheet) writeShowFormSupplier(showFormSupplier, true)
}

private fun LazyListScope.supplierItems(
    filteredSupplier: MutableState<List<SupplierModel>>,
    isWideScreen: State<Boolean>,
    formDiSheet: Boolean,
    terapkanSupplierKeForm: (SupplierModel) -> Unit,
    showListDialog: MutableState<Boolean>,
    showFormSupplier: MutableState<Boolean>
) {
    items(
        readFilteredSuppliers(filteredSupplier),
        itemContent = supplierItemContent(
            isWideScreen = isWideScreen,
            formDiSheet = formDiSheet,
            terapkanSupplierKeForm = terapkanSupplierKeForm,
            showListDialog = showListDialog,
            showFormSupplier = showFormSupplier
        )
    )

    // items() emits no rows for an empty list, so this adds a single placeholder row and the list
    // is never blank.
    if (readFilteredSuppliers(filteredSupplier).isEmpty()) {
        item { emptyListPlaceholder() }
    }
}

private fun KeyboardActionScope.onKodeKeyboardAction(
    scope: CoroutineScope,
    getAutoCode: (String) -> Unit,
    enterKodeSupplier: (String) -> Unit,
    focusNama: FocusRequester,
    supplierItem: MutableState<SupplierModel>
) {
    // Code generation is launched in the caller's scope, so the keyboard action returns at once
    // and the work ends if that scope is cancelled.
    scope.launch { autoCodeGenerator(getAutoCode, enterKodeSupplier, focusNama, supplierItem) }
}

private fun onSupplierNameChange(
    supplierItem: MutableState<SupplierModel>,
    it: String
) {
    // Each keystroke replaces the whole model with a copy in which only nama changes. The text is
    // proper-cased as it is typed.
    writeSupplierItem(supplierItem, readSupplierItem(supplierItem).copy(nama = toProperCase(it)))
}

@Composable
private fun SupplierFormActionRow(
    scope: CoroutineScope,
    getAutoCode: (String) -> Unit,
    isWideScreen: State<Boolean>,
    showListDialog: MutableState<Boolean>,
    focusNama: FocusRequester
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.trailingIconGap),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The search button only appears when the screen is narrow, because only then is the list
        // hidden in a dialog.
        if (!readIsWideScreen(isWideScreen)) {
            CustomIconButton(
                image = Icons.Default.Search,
                onClick = remember {
                    { writeShowListDialog(showListDialog, true) }
                },
                contentDescription = "Cari",
                tintColor = MaterialTheme.colorScheme.primary,
                semanticsTag = "Cari supplier"
            )
        }
        CustomIconButton(
            image = Icons.Default.FlashAuto,
            onClick = remember(scope, getAutoCode) {
                {
                    scope.launch { autoCodeGenerator(getAutoCode, focusNama) }
                    // This makes the click lambda return Unit instead of the Job returned by
                    // launch.
                    Unit
                }
            },
            contentDescription = "Auto",
            tintColor = MaterialTheme.colorScheme.tertiary,
            semanticsTag = "Generate kode supplier secara otomatis"
        )
    }
}

private fun onAlamatKeyboardAction(
    focusAlamat: FocusRequester,
    keyboardActions: KeyboardActionScope
) {
    focusAlamat.requestFocus()
}

private fun onSupplierAlamatChange(
    supplierItem: MutableState<SupplierModel>,
    it: String
) {
    // Only alamat changes in the copy, and it is proper-cased on every keystroke.
    writeSupplierItem(supplierItem, readSupplierItem(supplierItem).copy(alamat = toProperCase(it)))
}

private fun onTeleponKeyboardAction(
    focusTelepon: FocusRequester,
    keyboardActions: KeyboardActionScope
) {
    focusTelepon.requestFocus()
}

private fun onSupplierTeleponChange(
    supplierItem: MutableState<SupplierModel>,
    it: String
) {
    // Only telepon changes in the copy, and it goes through toProperCase like the other fields.
    writeSupplierItem(
        supplierItem,
        readSupplierItem(supplierItem).copy(telepon = toProperCase(it))
    )
}
