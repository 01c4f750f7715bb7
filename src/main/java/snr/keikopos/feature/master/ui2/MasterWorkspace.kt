/*
 * Lays out a master screen as a Box holding a Column (top bar, toolbar row, then a split pane of
 * grid and form) with a SnackbarHost drawn over it at the bottom. pesanSnackbar builds the
 * screen's message callback: it first writes the level into the shared toastLevel state, then
 * launches showSnackbar in the given scope. The caller passes the same SnackbarHostState to
 * MasterWorkspace, along with toastLevel.value, so the host draws each message with the level set
 * for it. The toolbar and split pane only forward the caller's callbacks and state; the composable
 * keeps no state of its own.
 */
package snr.keikopos.feature.master.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.ui2.components.ErpAdaptiveDataCollection
import snr.keikopos.ui2.components.ErpAdaptiveSplitPane
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.components.ErpSearchField
import snr.keikopos.ui2.components.WinUiToggleSwitch

/** A message of a master screen: its level colours the snackbar. */
internal fun pesanSnackbar(scope: CoroutineScope, snackbarHostState: SnackbarHostState, toastLevel: MutableState<ToastLevel>): (String, ToastLevel) -> Unit =
    { msg, lvl -> toastLevel.value = lvl; scope.launch { snackbarHostState.showSnackbar(msg) } }

/**
 * The layout of a master screen: title and back, a toolbar with the search and New, the grid of
 * [items] beside the form, the form's buttons, and the snackbar.
 */
@Composable
internal fun <T> MasterWorkspace(
    judul: String,
    onBack: () -> Unit,
    cari: String,
    onCari: (String) -> Unit,
    onBaru: () -> Unit,
    items: List<T>,
    keySelector: (T) -> String,
    columns: List<ErpGridColumn<T>>,
    selectedKey: String?,
    onSelect: (T) -> Unit,
    snackbarHostState: SnackbarHostState,
    toastLevel: ToastLevel,
    footer: @Composable RowScope.() -> Unit,
    tampilTerhapus: Boolean? = null,
    onTampilTerhapus: (Boolean) -> Unit = {},
    form: @Composable () -> Unit,
) = Box(Modifier.fillMaxSize()) {
    // The Column comes before the SnackbarHost inside the Box, so the snackbar is drawn on top of
    // the grid and form.
    Column(Modifier.fillMaxSize()) {
        CommonTopAppBar(judul, onBack = onBack)
        // The search field takes weight 1f, so it gets the width left over after the optional
        // toggle and the New button.
        Row(Modifier.fillMaxWidth().padding(12.dp, 8.dp), Arrangement.spacedBy(10.dp), Alignment.CenterVertically) {
            // Clearing goes through onCari with an empty string, so the caller handles it the same
            // way as typing.
            ErpSearchField(cari, onCari, "Cari...", Modifier.weight(1f), onClear = { onCari("") })
            // The toggle appears only when the caller passes a non-null tampilTerhapus; the
            // default null hides it.
            tampilTerhapus?.let { WinUiToggleSwitch(it, onTampilTerhapus, "Tampilkan yang dihapus") }
            ErpButton("Baru", onBaru, variant = ErpButtonVariant.PRIMARY, compact = true, leadingIcon = Icons.Default.Add)
        }
        // The first argument is true only while a row is selected. The weight 1f lets the pane
        // fill the height below the toolbar.
        ErpAdaptiveSplitPane(selectedKey != null, onBaru, judul, Modifier.weight(1f), {
            // The mobile card reads columns[0], columns[1] and the last column, so columns must
            // hold at least two entries or indexing throws. With exactly two columns, the subtitle
            // and the right-hand value both come from the second column.
            ErpAdaptiveDataCollection(
                items, keySelector, columns, selectedKey, onSelect, Modifier.fillMaxSize(),
                mobileCardTitle = columns[0].value, mobileCardSubtitle = columns[1].value, mobileCardRightPrimary = columns.last().value,
                paksaDesktop = true,
            )
        }, { Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) { form() } }, footer)
    }
    // Each snackbar is drawn by CustomToastSnackbar with the toastLevel passed in at the current
    // composition.
    SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter).padding(16.dp)) { CustomToastSnackbar(it, toastLevel) }
}
