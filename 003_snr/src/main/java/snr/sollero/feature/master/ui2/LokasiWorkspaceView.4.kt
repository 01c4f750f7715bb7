package snr.sollero.feature.master.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import snr.sollero.feature.master.controller.LokasiController
import snr.sollero.global.CustomToastSnackbar
import snr.sollero.ui2.components.WinUiButton
import snr.sollero.ui2.theme.ErpColorPalette

@Composable
private fun lokasiWorkspaceContent(
    controller: LokasiController,
    focusKode: FocusRequester,
    scope: CoroutineScope,
    focusNama: FocusRequester,
    focusSimpan: FocusRequester,
    colors: ErpColorPalette
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        LokasiSectionCard(title = "Identitas Lokasi") {
            lokasiIdentitySection(controller, focusKode, scope, focusNama, focusSimpan)
        }
	        // Stats header actions are only shown while editing an existing location
	        LokasiSectionCard(
	            title = "Statistik Stok & Kapasitas",
	            actions = if (controller.isEdit) { { lokasiStatsActions(controller, colors) } } else null
	        ) {
	            lokasiStatsSection(controller, colors)
	        }
	        LokasiSectionCard(title = "Informasi Sistem") {
	            lokasiSystemInfoSection(colors)
	        }
	    }
	}

@Composable
private fun RowScope.lokasiActionButtons(
	controller: LokasiController,
	focusKode: FocusRequester,
	showMobileForm: MutableState<Boolean>
) {
	// Delete is offered only in edit mode, and it goes through a confirmation request.
	if (controller.isEdit) {
		WinUiButton("Hapus", onClick = { controller.mintaKonfirmasiHapus() })
	}
	// Focus goes back to the kode field after reset, so entry starts again from the first input.
	WinUiButton("Reset", onClick = {
		controller.resetForm()
		focusKode.requestFocus()
	})
	val saveText = if (controller.isEdit) "Update" else "Simpan"
	// Both modes call the same simpanLokasi; only the label changes. The mobile form is hidden
	// right after the call is made.
	WinUiButton(saveText, isPrimary = true, shortcutHint = "F10", onClick = {
	    controller.simpanLokasi()
	    showMobileForm.value = false
	})
}

@Composable
private fun lokasiSnackbarContent(
    controller: LokasiController,
    data: SnackbarData
) {
    CustomToastSnackbar(
        data = data,
        toastLevel = controller.toastLevel
    )
}
