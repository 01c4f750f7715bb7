/*
 * Builds the body of the rekanan edit form and its row of action buttons. The form never changes
 * the RekananModel it is given: each edit goes to onRekananChange as a copy, so the caller owns
 * the state. Saving happens on Enter in the notes box or on the primary button. Both call
 * saveRekanan first and then set showMobileForm to false.
 */
package snr.keikopos.feature.produksi.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.global.toProperCase
import snr.keikopos.models.RekananModel
import snr.keikopos.ui2.components.WinUiButton
import snr.keikopos.ui2.components.WinUiCard
import snr.keikopos.ui2.components.WinUiTextBox

// Column of form cards for the rekanan workspace screen: identity, contact and notes.
@Composable
private fun rekananWorkspaceViewLambda19_0_5(
    rekananItem: RekananModel,
    labels: ProductionLabels,
    onRekananChange: Function1<RekananModel, Unit>,
    focusNama: FocusRequester,
    focusJenisProses: FocusRequester,
    focusNpwp: FocusRequester,
    focusKontak: FocusRequester,
    focusAlamat: FocusRequester,
    focusTelepon: FocusRequester,
    focusKeterangan: FocusRequester,
    saveRekanan: Function0<Unit>,
    showMobileForm: MutableState<Boolean>
   ) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        WinUiCard(
            subtitle = "IDENTITAS & SPESIALISASI PROSES"
        ) {
            // focusKontak is passed both to this card and to the contact card below, so the two
            // helpers share one requester. Changing it affects focus moves in both cards.
            rekananWorkspaceViewLambda19_0_5_0_0(
                rekananItem = rekananItem,
                labels = labels,
                onRekananChange = onRekananChange,
                focusNama = focusNama,
                focusJenisProses = focusJenisProses,
                focusNpwp = focusNpwp,
                focusKontak = focusKontak,
                thisRow = this@WinUiCard
            )
        }

        WinUiCard(
            subtitle = "KONTAK PIC & ALAMAT"
        ) {
            rekananWorkspaceViewLambda19_0_5_0_1(
                rekananItem = rekananItem,
                onRekananChange = onRekananChange,
                focusAlamat = focusAlamat,
                focusKontak = focusKontak,
                focusTelepon = focusTelepon,
                focusKeterangan = focusKeterangan,
                thisRow = this@WinUiCard
            )
        }

        WinUiCard(
            subtitle = "CATATAN TAMBAHAN"
        ) {
            // A null keterangan shows as an empty box. Each keystroke goes through toProperCase
            // before it is copied into the model, so the stored text is the converted value, not
            // the raw input.
            WinUiTextBox(
                value = rekananItem.keterangan ?: "",
                onValueChange = { onRekananChange(rekananItem.copy(keterangan = toProperCase(it))) },
                label = "Keterangan",
                placeholder = "Catatan SLA, ketentuan maklon, dsb...",
                modifier = Modifier.fillMaxWidth(),
                focusRequester = focusKeterangan,
                onEnter = { saveRekanan(); showMobileForm.value = false }
            )
        }
    }
}

/**
 * The RowScope receiver lets the caller place these buttons inside its own row.
 */
@Composable
private fun RowScope.rekananWorkspaceViewLambda19_0_6(
    isEdit: Boolean,
    onShowDeleteConfirmChange: Function1<Boolean, Unit>,
    resetForm: Function0<Unit>,
    saveRekanan: Function0<Unit>,
    showMobileForm: MutableState<Boolean>
   ) {
    // Hapus appears only while editing. It deletes nothing itself and only asks the caller to show
    // a delete confirmation.
    if (isEdit) {
        WinUiButton(
            text = "Hapus",
            onClick = { onShowDeleteConfirmChange(true) }
        )
    }
    // Batal calls resetForm only and leaves showMobileForm unchanged, unlike saving.
    WinUiButton(
        text = "Batal",
        onClick = { resetForm() }
    )
    // Only the label depends on isEdit. Both Update and Simpan run the same save-then-hide
    // sequence.
    WinUiButton(
        text = if (isEdit) "Update" else "Simpan",
        isPrimary = true,
        hotkey = "F10",
        onClick = {
            saveRekanan()
            showMobileForm.value = false
        }
    )
}
