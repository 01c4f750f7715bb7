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
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.CustomInput
import snr.keikopos.models.SupplierModel

// Supplier list section: the search and sort controls, then the desktop grid
// or the mobile lazy list, chosen by the desktop layout flag.
@Composable
private fun SupplierListSection(
    isWideScreen: State<Boolean>,
    formDiSheet: Boolean,
    searchText: MutableState<String>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    filteredSupplier: MutableState<List<SupplierModel>>,
    terapkanSupplierKeForm: (SupplierModel) -> Unit,
    showListDialog: MutableState<Boolean>,
    showFormSupplier: MutableState<Boolean>,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // ========== Pencarian & urut: desktop = satu baris Compose Multiplatform
        // (`CustomInput` — bukan `OutlinedTextField` Android). Selain itu tetap pakai baris
        // pencarian + urut. Bukan layout desktop ➜ jangan grid.
        val gayaDesktop = CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid()
        // Desktop styling needs both the desktop layout flag and a non-Android platform, so an
        // Android device in desktop layout still gets the mobile search, sort and list. Deciding
        // this once keeps the search row and the list below on the same path.
        if (gayaDesktop) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = DesktopMetrics.cellPadX),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This row has no sort controls, so urutKey and urutNaik change only through the
                // non-desktop path.
                val searchValue = searchText
                CustomInput(
                    value = searchValue.value,
                    onValueChange = { searchValue.value = it },
                    label = "Cari Daftar Supplier",
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "Kode atau nama...",
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    semanticsContentDescription = "Cari supplier berdasarkan kode atau nama"
                )
            }
        } else {
            // Each pair is a sort key and its label; urutKey holds the first element, for example
            // "saldo".
            BarisCariUrut(
                isWideScreen.value,
                listOf("nama" to "Nama", "kode" to "Kode", "saldo" to "Saldo"),
                urutKey.value,
                { urutKey.value = it },
                urutNaik.value,
                { urutNaik.value = it }
            ) { slotPencarian ->
                val sv = searchText
                CustomInput(
                    value = sv.value,
                    onValueChange = { sv.value = it },
                    label = "Cari Daftar Supplier",
                    modifier = slotPencarian
                )
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        HorizontalDivider()

        if (gayaDesktop) {
            val rows = filteredSupplier.value
            // Tepat di bawah baris pencarian desktop di atas
            SupplierDesktopGrid(
                rows = rows,
                onTapBaris = { supplier ->
                    terapkanSupplierKeForm(supplier)
                    if (formDiSheet || !isWideScreen.value) {
                        // The list is closed before the form opens, so only one of the two is
                        // shown at a time. On a wide screen without a sheet, the form is only
                        // filled and no dialog changes.
                        showListDialog.value = false
                        showFormSupplier.value = true
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            )
        } else {
            // Both branches read filteredSupplier.value directly, so filtering and sorting must
            // already be applied upstream.
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                supplierTabelKerangkaMobileKmp(
                    filteredSupplier = filteredSupplier.value,
                    isWideScreen = isWideScreen.value,
                    formDiSheet = formDiSheet,
                    onTerapkanForm = { terapkanSupplierKeForm(it) },
                    showListDialog = showListDialog,
                    showFormSupplier = showFormSupplier
                )
            }
        }
    }
}
