package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CommonFormSheet

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BarangVarianSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    kodeBarang: String,
    snackbarHostState: SnackbarHostState
) {
    // Returning before any remember call drops all state below while hidden, so reopening starts
    // with an empty form and reloads the list.
    if (!visible) return
    val scope = rememberCoroutineScope()
    val isWidePhone = AppViewportState.isWideScreenState().value
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    val varianList = remember { mutableStateOf<List<BarangVarianEntity>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }

    val showForm = remember { mutableStateOf(false) }
    val editId = remember { mutableStateOf<Int?>(null) }
    
    // Form states
    val formAtribut1 = remember { mutableStateOf("") }
    val formNilai1 = remember { mutableStateOf("") }
    val formAtribut2 = remember { mutableStateOf("") }
    val formNilai2 = remember { mutableStateOf("") }
    val formBarcode = remember { mutableStateOf("") }
    val formHarga = remember { mutableStateOf("") }
    val formStok = remember { mutableStateOf("") }
    val statusExpanded = remember { mutableStateOf(false) }
    val showDeleteConfirmId = remember { mutableStateOf<Int?>(null) }

    // FocusRequester untuk navigasi keyboard form
    val fAtribut1 = remember { FocusRequester() }
    val fNilai1 = remember { FocusRequester() }
    val fAtribut2 = remember { FocusRequester() }
    val fNilai2 = remember { FocusRequester() }
    val fBarcode = remember { FocusRequester() }
    val fHarga = remember { FocusRequester() }
    val fStok = remember { FocusRequester() }
    val fSimpan = remember { FocusRequester() }
    // This order drives keyboard navigation through the form and ends on the save button.
    val urutanFokus = remember { listOf(fAtribut1, fNilai1, fAtribut2, fNilai2, fBarcode, fHarga, fStok, fSimpan) }
    // -1 means no field in urutanFokus has focus yet.
    val idxFokus = remember { mutableStateOf(-1) }
    val menuAtributTerbuka = remember { mutableStateOf(false) }

    // Auto-focus ke field pertama saat form terbuka (hanya hardware keyboard)
    LaunchedEffect(showForm.value) {
        if (showForm.value && AppViewportState.isHardwareKeyboardAvailable()) {
            // Gives the form time to compose so fAtribut1 is attached; runCatching absorbs the
            // requestFocus failure if it still isn't.
            delay(60)
            runCatching { fAtribut1.requestFocus() }
        }
    }

    // Recomputed only when varianList changes. Nulls are dropped and duplicates removed in
    // first-seen order, e.g. Warna, Ukuran, null, Warna gives Warna, Ukuran.
    val atribut1List = remember(varianList.value) {
        varianList.value.map { it.atribut1 }.filterNotNull().distinct()
    }

    val atribut2List = remember(varianList.value) {
        varianList.value.map { it.atribut2 }.filterNotNull().distinct()
    }

    fun loadData() {
        barangVarianSheetLoadData(
            scope = scope,
            kodeBarang = kodeBarang,
            isLoading = isLoading,
            varianList = varianList,
        )
    }

    // Loads on first show and again whenever kodeBarang changes.
    LaunchedEffect(kodeBarang) { loadData() }

    // Always true here, because the hidden case has already returned.
    CommonFormSheet(
        visible = true,
        onDismiss = onDismiss,
        title = "Varian Barang: $kodeBarang",
        sheetState = sheetState,
        headerTrailing = { BarangVarianSheetHeaderActions(showForm, editId, formAtribut1, formNilai1, formAtribut2, formNilai2, formBarcode, formHarga, formStok) },
        fillWidth = isWidePhone,
        useSuspendLoadingLayout = false,
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing),
    ) { BarangVarianSheetContent(scope, kodeBarang, snackbarHostState, showForm, urutanFokus, menuAtributTerbuka, idxFokus, fStok, atribut1List, fAtribut1, fNilai1, editId, formAtribut1, formNilai1, fAtribut2, atribut2List, fNilai2, formAtribut2, formNilai2, fBarcode, fHarga, formBarcode, formHarga, formStok, fSimpan, isLoading, varianList, showDeleteConfirmId) }
}
