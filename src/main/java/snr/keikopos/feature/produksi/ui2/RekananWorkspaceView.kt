/*
 * Builds the partner workspace screen, a picker overlay for choosing a partner, and a helper that
 * shortens large numbers. RekananWorkspaceView remembers the sort choice, the mobile-form flag,
 * the field focus requesters and a keyboard handler. It passes these, together with the caller's
 * data and callbacks, to RekananWorkspaceViewContent inside a BoxWithConstraints.
 * PilihanRekananOverlay fills GenericPickerOverlay with a search rule and a row layout.
 * formatFlexibleAngka divides a value down by a threshold, formats it with formatAngka and appends
 * a suffix letter.
 */
package snr.keikopos.feature.produksi.ui2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.models.RekananModel
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette

// Workspace screen for partners: sets up remembered form state, focus requesters, the sorted
// list and the keyboard shortcuts, then hands the layout to the content function.
@Composable
fun RekananWorkspaceView(
    listRekanan: List<RekananModel>,
    filteredRekanan: List<RekananModel>,
    searchText: String,
    onSearchChange: (String) -> Unit,
    rekananItem: RekananModel,
    onRekananChange: (RekananModel) -> Unit,
    isEdit: Boolean,
    onEditChange: (Boolean) -> Unit,
    showDeleteConfirm: Boolean,
    onShowDeleteConfirmChange: (Boolean) -> Unit,
    saveRekanan: () -> Unit,
    deleteRekanan: () -> Unit,
    headerActions: @Composable () -> Unit = {},
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null
) {
    val colors = rememberErpColors()
    val isGlass = isGlassStyle()
    val glass = rememberWinUiGlassPalette()
    val sm = LocalSessionManager.current
    val labels = ProductionLabels.get(sm.currentPerusahaan?.tipeUsaha)
    // The MutableState object is kept as well as the delegated var, so the content function can
    // read and write the same flag that the key handler toggles.
    val showMobileFormState = remember { mutableStateOf(false) }
    var showMobileForm by showMobileFormState
    
    // The sort key and direction are passed down as MutableState, so the content function can
    // change them, and each change recomputes sortedItems.
    val urutKeyState = remember { mutableStateOf("nama") } // nama, jenisProses, kontak
    val urutKey by urutKeyState
    val urutNaikState = remember { mutableStateOf(true) }
    val urutNaik by urutNaikState

    // Remembered so each requester stays the same instance across recompositions. The content
    // attaches them to its fields, and Ctrl+N moves focus to focusNama.
    val focusNama = remember { FocusRequester() }
    val focusJenisProses = remember { FocusRequester() }
    val focusNpwp = remember { FocusRequester() }
    val focusKontak = remember { FocusRequester() }
    val focusTelepon = remember { FocusRequester() }
    val focusAlamat = remember { FocusRequester() }
    val focusKeterangan = remember { FocusRequester() }

    // Sorting lowercases the keys, so it ignores case, and a null jenisProses or kontak sorts as
    // an empty string. With urutKey "kontak" ascending, entries without a contact come first.
    val sortedItems = remember(filteredRekanan, urutKey, urutNaik) {
        val sorted = when (urutKey) {
            "jenisProses" -> filteredRekanan.sortedBy { it.jenisProses?.lowercase() ?: "" }
            "kontak" -> filteredRekanan.sortedBy { it.kontak?.lowercase() ?: "" }
            else -> filteredRekanan.sortedBy { it.nama.lowercase() }
        }
        // Descending order is the ascending list reversed, so entries with equal keys also swap
        // their relative order.
        if (urutNaik) sorted else sorted.reversed()
    }

    // The lambda is keyed on the two callbacks so it keeps its identity across recompositions,
    // which also keeps the key handler below from being rebuilt each time.
    val resetForm = remember(onEditChange, onRekananChange) {
        {
            onEditChange(false)
            // A model with empty id and nama is what the form treats as a fresh, unsaved entry.
            onRekananChange(RekananModel(id = "", nama = ""))
        }
    }

    // F10 / Ctrl+S saves, Ctrl+N starts a new entry, Escape closes the mobile form
    val onPreviewKeyEvent = remember(saveRekanan, resetForm) {
        { event: KeyEvent ->
            if (event.type == KeyEventType.KeyDown) {
                // Only KeyDown is handled, and key-up events pass through. Returning true consumes
                // the event, so the focused text field never receives the shortcut.
                when {
                    event.key == Key.F10 || (event.isCtrlPressed && event.key == Key.S) -> {
                        saveRekanan()
                        // saveRekanan returns nothing, so the mobile form is closed right after
                        // the call, whatever the save does.
                        showMobileForm = false
                        true
                    }
                    event.isCtrlPressed && event.key == Key.N -> {
                        resetForm()
                        showMobileForm = true
                        focusNama.requestFocus()
                        true
                    }
                    // showMobileForm is read through its state delegate, so the handler sees the
                    // current value even though it is not a remember key. When the form is closed,
                    // false lets Escape reach other handlers.
                    event.key == Key.Escape -> {
                        if (showMobileForm) {
                            showMobileForm = false
                            true
                        } else false
                    }
                    else -> false
                }
            } else false
        }
    }

    // BoxWithConstraints supplies its scope, passed below as scope, so the content can read the
    // available size.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .then(
                if (isGlass) {
                    // In glass style no background is drawn, leaving the canvas behind visible.
                    Modifier
                } else {
                    Modifier.background(colors.bgCanvas)
                }
            )
            .onPreviewKeyEvent(onPreviewKeyEvent)
    ) {
        // urutKey, urutNaik and showMobileForm are passed as state holders, not plain values, so
        // writes made in the content flow back to this function.
        RekananWorkspaceViewContent(
            showDeleteConfirm = showDeleteConfirm,
            labels = labels,
            rekananItem = rekananItem,
            deleteRekanan = deleteRekanan,
            onShowDeleteConfirmChange = onShowDeleteConfirmChange,
            isGlass = isGlass,
            glass = glass,
            colors = colors,
            isEdit = isEdit,
            resetForm = resetForm,
            searchText = searchText,
            onSearchChange = onSearchChange,
            sortedItems = sortedItems,
            listRekanan = listRekanan,
            urutKey = urutKeyState,
            urutNaik = urutNaikState,
            focusNama = focusNama,
            showMobileForm = showMobileFormState,
            onBack = onBack,
            onRekananChange = onRekananChange,
            onEditChange = onEditChange,
            focusJenisProses = focusJenisProses,
            focusNpwp = focusNpwp,
            focusKontak = focusKontak,
            focusAlamat = focusAlamat,
            focusTelepon = focusTelepon,
            focusKeterangan = focusKeterangan,
            saveRekanan = saveRekanan,
            scope = this
        )
    }
}

// ══════════════════════════════════════════════════
//  Pilihan Rekanan — Overlay Dialog (ID / Nama / Jenis Proses)
// ══════════════════════════════════════════════════

@Composable
fun PilihanRekananOverlay(
    show: Boolean,
    onDismiss: () -> Unit,
    items: List<RekananModel>,
    onItemSelect: (RekananModel) -> Unit
) {
    // The search rule matches everything on an empty query. displayId is compared
    // case-sensitively, and nama and jenisProses ignore case, so "abc" matches a nama of "ABC
    // Jaya". A null jenisProses fails its check through == true. Choosing a row calls onItemSelect
    // and then onDismiss, so the overlay closes after each pick.
    snr.keikopos.ui2.component.GenericPickerOverlay(
        show = show,
        onDismiss = onDismiss,
        title = "Pilih Rekanan / Supplier",
        placeholder = "Cari ID, nama, atau jenis proses rekanan...",
        items = items,
        matchesSearch = { r, q ->
            q.isEmpty() ||
                r.displayId.contains(q) ||
                r.nama.contains(q, ignoreCase = true) ||
                r.jenisProses?.contains(q, ignoreCase = true) == true
        },
        itemRowContent = { r ->
            Column {
                // A blank name is shown as "?" so the row never renders empty.
                Text(
                    r.nama.ifBlank { "?" },
                    style = androidx.compose.ui.text.TextStyle(snr.keikopos.ui2.theme.erpUi(11).sp, fontWeight = androidx.compose.ui.text.font.FontWeight.ExtraBold, color = androidx.compose.ui.graphics.Color(0xFFE8EAED))
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The jenisProses and displayId labels are drawn only when non-blank, so a
                    // partner without them shows just its name.
                    if (!r.jenisProses.isNullOrBlank()) {
                        Text(
                            r.jenisProses!!,
                            style = androidx.compose.ui.text.TextStyle(snr.keikopos.ui2.theme.erpUi(9).sp, color = snr.keikopos.ui2.theme.ErpGlobalTheme.onSurfaceVariant, fontWeight = androidx.compose.ui.text.font.FontWeight.Medium)
                        )
                    }
                    if (!r.displayId.isNullOrBlank()) {
                        Text(
                            r.displayId!!,
                            style = androidx.compose.ui.text.TextStyle(
                                snr.keikopos.ui2.theme.erpUi(9).sp,
                                fontWeight = androidx.compose.ui.text.font.FontWeight.Black,
                                color = snr.keikopos.ui2.theme.ErpGlobalTheme.primary,
                                fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace
                            )
                        )
                    }
                }
            }
        },
        onItemSelect = { r ->
            onItemSelect(r)
            onDismiss()
        }
    )
}

// ══════════════════════════════════════════════════
//  Flexible Number Formatting Helper (M/J/T suffixes)
// ══════════════════════════════════════════════════

fun formatFlexibleAngka(value: Double?): String {
    // A null value returns "0" directly, without going through formatAngka.
    if (value == null) return "0"
    // The thresholds are checked on the absolute value, but the signed value is divided. So -2500
    // passes the 1000 check and becomes formatAngka(-2.5) followed by "T".
    val absValue = Math.abs(value)
    return when {
        // The largest threshold is tested first, so each value gets one suffix. 1,500,000 fails
        // the first check, passes the second, and becomes formatAngka(1.5) followed by "J".
        absValue >= 1000000000 -> "${formatAngka(value / 1000000000.0)}M"
        absValue >= 1000000 -> "${formatAngka(value / 1000000.0)}J"
        absValue >= 1000 -> "${formatAngka(value / 1000.0)}T"
        else -> formatAngka(value)
    }
}
