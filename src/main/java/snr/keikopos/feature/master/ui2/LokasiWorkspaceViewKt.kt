/*
 * Shows the lokasi records as an adaptive data collection and provides helpers that edit the
 * lokasi held by LokasiController. The list reads the filtered data and the sort key and direction
 * from the controller, and user actions write back to it. A row click selects the lokasi and opens
 * the mobile form, and a header click changes the sort and then refreshes the filtered list. The
 * helpers replace controller.lokasiItem with a copy whose text is proper-cased.
 */
package snr.keikopos.feature.master.ui2

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.feature.master.controller.LokasiController
import snr.keikopos.global.formatNumber
import snr.keikopos.global.toProperCase
import snr.keikopos.models.LokasiModel
import snr.keikopos.ui2.components.ErpAdaptiveDataCollection
import snr.keikopos.ui2.components.ErpGridColumn

@Composable
private fun LokasiListContent(controller: LokasiController, showMobileForm: MutableState<Boolean>) {
    // remember has no keys, so the columns are built once per composition and their lambdas keep
    // the controller passed on the first composition.
    val columns = remember {
        listOf(
            ErpGridColumn("kode", "KODE", 1f, false, false, false, { lok: LokasiModel -> lok.kode }),
            ErpGridColumn("nama", "NAMA LOKASI / CABANG", 2.2f, false, false, false, { lok: LokasiModel -> lok.nama ?: "-" }),
            ErpGridColumn("item", "TOTAL ITEM", 1f, true, false, true, { lok: LokasiModel -> "${controller.totalItem(lok)} SKU" }),
            ErpGridColumn("stok", "TOTAL STOK", 1.1f, true, false, true, { lok: LokasiModel -> formatNumber(controller.totalStok(lok)) }),
            ErpGridColumn("status", "STATUS", 0.9f, false, true, false, { lok: LokasiModel -> if (lok.isDeleted == 1) "Terhapus" else "Aktif" })
        )
    }

    val filteredLokasi = controller.filteredLokasi
    // This key must match getItemId below: the id, or the kode when the id is blank, so an item
    // with id "" and kode "GD1" is keyed "GD1". When not editing it is null and no row is
    // highlighted.
    val selectedKey = if (controller.isEdit) controller.lokasiItem.id.ifBlank { controller.lokasiItem.kode } else null

    ErpAdaptiveDataCollection(
        data = filteredLokasi,
        columns = columns,
        getItemId = { lok -> lok.id.ifBlank { lok.kode } },
        selectedItemId = selectedKey,
        onItemClick = {
            controller.pilihLokasi(it)
            showMobileForm.value = true
        },
        urutKey = controller.urutKey,
        urutNaik = controller.urutNaik,
        onHeaderClick = {
            if (controller.urutKey == it) {
                // Clicking the active column flips the direction, and clicking another column
                // sorts by it ascending.
                controller.urutNaik = !controller.urutNaik
            } else {
                controller.urutKey = it
                controller.urutNaik = true
            }
            controller.refreshFilteredList()
        },
        modifier = Modifier.fillMaxSize(),
        emptyMessage = "Belum ada lokasi",
        mobileTitle = { lok -> lok.nama ?: lok.kode },
        mobileSubtitle = { lok -> "Kode: ${lok.kode}" },
        mobileEndPrimary = { lok -> "${controller.totalItem(lok)} Item" },
        mobileEndSecondary = { lok -> "Stok: ${formatNumber(controller.totalStok(lok))}" }
    )
}

// The kode can only be changed while creating a new lokasi.
private fun updateLokasiKode(controller: LokasiController, it: String) {
    if (!controller.isEdit) {
        controller.lokasiItem = controller.lokasiItem.copy(kode = it.toProperCase())
    }
}

private fun focusNamaAndLaunch(scope: CoroutineScope, focusNama: FocusRequester, controller: LokasiController) {
    // loadData runs in the scope without being awaited, so focus moves to nama before loading
    // finishes.
    scope.launch { controller.loadData() }
    focusNama.requestFocus()
}

private fun updateLokasiNama(controller: LokasiController, it: String) {
    // Unlike kode, nama is accepted in both create and edit mode and is proper-cased on every
    // change.
    controller.lokasiItem = controller.lokasiItem.copy(nama = it.toProperCase())
}
