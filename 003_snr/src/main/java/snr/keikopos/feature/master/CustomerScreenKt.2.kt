package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.models.CustomerModel

// Search/sort bar, divider and customer list; desktop (non-Android) uses the grid layout.
@Composable
private fun CustomerListSection(
    useTwoPane: Boolean,
    formDiSheet: Boolean,
    isWideScreen: State<Boolean>,
    searchText: MutableState<String>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    filteredCustomer: MutableState<List<CustomerModel>>,
    terapkanCustomerKeForm: (CustomerModel) -> Unit,
    showListDialog: MutableState<Boolean>,
    showFormCustomer: MutableState<Boolean>,
    ubahPointTarget: MutableState<CustomerModel>,
    ubahPointInput: MutableState<String>,
    showUbahPointSheet: MutableState<Boolean>,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier) {
        // The grid layout shows only the search field; the sort column and direction controls
        // appear only in the BarisCariUrut branch, so urutKey and urutNaik cannot be changed from
        // the grid layout.
        val gayaGrid = CommonUiDimens.isDesktopLayoutActive && !CommonUiDimens.isAndroid
        if (gayaGrid) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = DesktopMetrics.cellPadX),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                CustomInput(
                    value = searchText.value,
                    onValueChange = { searchText.value = it },
                    label = "Cari Daftar Customer",
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "Kode atau nama...",
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    supportingText = "Cari customer berdasarkan kode atau nama"
                )
            }
        } else {
            BarisCariUrut(
                cari = isWideScreen.value,
                kolom = listOf(
                    "nama" to "Nama",
                    "kode" to "Kode",
                    "saldo" to "Saldo",
                    "point" to "Point"
                ),
                kolomAktif = urutKey.value,
                onKolomChange = { urutKey.value = it },
                naik = urutNaik.value,
                onNaikChange = { urutNaik.value = it }
            ) { inputModifier ->
                CustomInput(
                    value = searchText.value,
                    onValueChange = { searchText.value = it },
                    label = "Cari Daftar Customer",
                    modifier = inputModifier,
                    placeholder = "Kode atau nama...",
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    supportingText = "Cari customer berdasarkan kode atau nama"
                )
            }
        }

        Spacer(Modifier.height(16.dp))
        HorizontalDivider()

        // Same test as gayaGrid, so the search bar and the list always switch between grid and
        // list layout together.
        val gayaDesktop = CommonUiDimens.isDesktopLayoutActive && !CommonUiDimens.isAndroid
        if (gayaDesktop) {
            // weight(1f) gives the grid the height left below the search bar, spacer and divider
            // instead of measuring it unbounded inside the Column.
            CustomerDesktopGrid(
                filteredCustomer.value,
                { customer ->
                    terapkanCustomerKeForm(customer)
                    // In single-pane mode the list sits in a dialog, so it closes after a pick; in
                    // two-pane mode it stays visible beside the form.
                    if (!useTwoPane) showListDialog.value = false
                    // The chosen customer is applied to the form before the sheet opens, so the
                    // sheet shows that customer's data.
                    if (formDiSheet) showFormCustomer.value = true
                },
                { customer ->
                    ubahPointTarget.value = customer
                    // Cleared so a value typed for the previous customer does not carry over into
                    // this customer's point sheet.
                    ubahPointInput.value = ""
                    showUbahPointSheet.value = true
                },
                Modifier.fillMaxWidth().weight(1f)
            )
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The header is the first lazy item, so it scrolls with the rows; narrow screens
                // get no header.
                if (isWideScreen.value) {
                    item { TableHeader() }
                }
                // An empty filtered list renders no rows, leaving only the header on wide screens.
                items(filteredCustomer.value) { customer ->
                    CustomerItemRow(
                        item = customer,
                        onPilih = {
                            terapkanCustomerKeForm(customer)
                            if (!useTwoPane) showListDialog.value = false
                            if (formDiSheet) showFormCustomer.value = true
                        },
                        onUbahPoint = {
                            ubahPointTarget.value = customer
                            ubahPointInput.value = ""
                            showUbahPointSheet.value = true
                        }
                    )
                }
            }
        }
    }
}
