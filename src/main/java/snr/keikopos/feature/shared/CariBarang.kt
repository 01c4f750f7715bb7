/*
 * Builds the product search screen around a CariBarangController, which holds the search input,
 * paging, category, selections and prices. Effects request focus once, push text changes to the
 * controller, reload data whenever page, term or category changes, and refresh quietly after sync
 * signals. CariBarangView draws the screen from the controller's state. On a multi-select submit,
 * the selections go to one of two callbacks, and then the selection is cleared and the screen
 * closed.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.shared.controller.CariBarangController
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.models.v_BarangModel

@Composable
fun CariBarang(
    autoFocus: Boolean = true,
    showHPP: Boolean = false,
    currentLokasi: String = "",
    tipeProdukFilter: List<String>? = null,
    excludeTipeProduk: List<String> = emptyList(),
    initialSearch: String = "",
    onClose: () -> Unit = {},
    onItemClick: (v_BarangModel) -> Unit,
    multiSelect: Boolean = false,
    onMultiSelect: ((Map<String, Pair<v_BarangModel, Double>>) -> Unit)? = null,
    showHargaInput: Boolean = false,
    hargaLabel: String = "Harga Jual",
    initialHarga: (v_BarangModel) -> Double = { it.harga ?: 0.0 },
    onMultiSelectWithHarga: ((Map<String, Triple<v_BarangModel, Double, Double>>) -> Unit)? = null,
    multiSelectSubmitLabel: String = "CART",
    flexiblePrice: Boolean = false,
    manualPrice: Boolean = false
) {
    val switcher = LocalRepositorySwitcher.current

    // Multi-select hanya aktif jika diizinkan oleh sesi (SessionManager.multiSelect)
    val effectiveMultiSelect = multiSelect && SessionManager.instance.multiSelect

    // Ambil tampilkanStokPencarian dari session
    val tampilkanStokPencarian = SessionManager.instance.tampilkanStokPencarian

    // The controller is rebuilt only when switcher or initialSearch changes, so later changes to
    // the filters or to initialHarga are ignored until then.
    val controller = remember(switcher, initialSearch) {
        CariBarangController(
            repositorySwitcher = switcher,
            tipeProdukFilter = tipeProdukFilter,
            excludeTipeProduk = excludeTipeProduk,
            initialSearch = initialSearch,
            initialHarga = initialHarga
        )
    }
    val searchFocusRequester = remember { FocusRequester() }
    val hwKeyboardFocusRequester = remember { FocusRequester() }
    val listState = rememberLazyListState()

    LaunchedEffect(Unit) {
        // Tunggu satu frame sebelum meminta fokus
        withFrameNanos {}
        // A hardware keyboard forces focus on the search field even when autoFocus is false.
        if (AppViewportState.isHardwareKeyboardAvailable || autoFocus) {
            searchFocusRequester.requestFocus()
        }
    }

    // Debounce Logic via Controller
    LaunchedEffect(controller.searchInput.text) {
        // Each change of the input text cancels this run and starts a new one.
        controller.terapkanPencarianTertunda()
    }

    // Main Data Sync
    LaunchedEffect(controller, controller.currentPage, controller.searchTerm, controller.selectedCategory) {
        // A change to any key cancels the load in progress and starts muatAwal again.
        controller.muatAwal()
    }

    // No keys, so this refresh runs 4000 ms after each sync signal from the server.
    LaunchedEffectIsyarat(
        jedaMs = 4000L
    ) {
        controller.segarkanSenyap()
    }

    // The view gets the session-gated multi-select flag, not the raw multiSelect parameter.
    CariBarangView(
        controller = controller,
        focusSearch = searchFocusRequester,
        focusList = hwKeyboardFocusRequester,
        listState = listState,
        multiSelectEnabled = effectiveMultiSelect,
        showHPP = showHPP,
        currentLokasi = currentLokasi,
        tampilkanStokPencarian = tampilkanStokPencarian,
        // a price of its own only where the settings allow one: a manual price, or a choice of prices
        showHargaInput = showHargaInput && (manualPrice || flexiblePrice),
        hargaLabel = hargaLabel,
        flexiblePrice = flexiblePrice,
        multiSelectSubmitLabel = multiSelectSubmitLabel,
        onTutup = onClose,
        onPilihItem = onItemClick,
        onSubmitMulti = {
            if (showHargaInput && onMultiSelectWithHarga != null) {
                // Build Triple map for Cart use
                val cartPayload = controller.selectedItems.mapValues { (id, pair) ->
                    Triple(pair.first, pair.second, controller.selectedPrices[id] ?: (pair.first.harga ?: 0.0))
                }
                // This branch tests the raw showHargaInput, so the price map is built even when
                // the view hid the field. Each price is the entered price, else the item's harga,
                // else 0.0; an item priced 12000 with nothing entered gives 12000.
                onMultiSelectWithHarga(cartPayload)
            } else {
                // toMap hands over a copy, so kosongkanPilihan does not empty what the caller
                // received. With no onMultiSelect, the selection is still cleared and the screen
                // closed.
                onMultiSelect?.invoke(controller.selectedItems.toMap())
            }
            controller.kosongkanPilihan()
            onClose()
        },
        modifier = Modifier
    )
}
