package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FlashAuto
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.toProperCase
import snr.keikopos.models.CustomerModel

// Trailing icon row of the customer form and the small callbacks (focus moves and field
// updates) that the form's text fields use.

@Composable
private fun CustomerFormTrailingIcons(
    useKebabMenu: Boolean,
    scope: CoroutineScope,
    autoCode: suspend () -> Unit,
    focusNama: FocusRequester,
    openCamera: MutableState<Boolean>,
    openList: MutableState<Boolean>,
) {
    val trailingGap     = CommonUiDimens.trailingIconGap

    Row(
        verticalAlignment     = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(trailingGap),
    ) {
        CustomIconButton(
            icon        = Icons.Default.QrCode,
            onClick     = { openCamera.value = true },
            contentDescription = "Scan barcode",
            tooltipText = "Scan barcode pelanggan",
        )
        // The search button and its extra spacer appear only when the kebab menu is not in use.
        if (!useKebabMenu) {
            CustomIconButton(
                icon        = Icons.Default.Search,
                onClick     = { openList.value = true },
                tint        = MaterialTheme.colorScheme.primary,
                contentDescription = "Cari",
                tooltipText = "Cari pelanggan",
            )
            // This adds 4 dp on top of the spacedBy gap, so only the search and auto buttons sit
            // further apart.
            Spacer(Modifier.width(4.dp))
        }
        CustomIconButton(
            icon        = Icons.Default.FlashAuto,
            onClick     = {
                scope.launch {
                    // The focus move waits until the suspending autoCode call has finished, so the
                    // name field gets focus only after the code has been filled in.
                    autoCode()
                    focusNama.requestFocus()
                }
            },
            tint        = MaterialTheme.colorScheme.tertiary,
            contentDescription = "Auto",
            tooltipText = "Generate kode customer secara otomatis",
        )
    }
}

/**
 * The KeyboardActionScope receiver lets these focus moves be called from keyboard actions; the
 * scope itself is not used.
 */
private fun KeyboardActionScope.requestAlamatFocus(focusAlamat: FocusRequester) { focusAlamat.requestFocus() }

private fun MutableState<CustomerModel>.updateNama(it: String) {
    // The name is re-cased on every keystroke, so the stored value is always the toProperCase
    // form, never the raw input.
    value = value.copy(nama = it.toProperCase())
}

private fun KeyboardActionScope.requestRegionFocus(focusRegion: FocusRequester) { focusRegion.requestFocus() }

private fun MutableState<CustomerModel>.updateAlamat(it: String) {
    value = value.copy(alamat = it.toProperCase())
}

private fun KeyboardActionScope.requestTeleponFocus(focusTelepon: FocusRequester) { focusTelepon.requestFocus() }

/**
 * This sets kota, re-cased the same way as nama and alamat.
 */
private fun MutableState<CustomerModel>.updateProperAt4(it: String) {
    value = value.copy(kota = it.toProperCase())
}

private fun KeyboardActionScope.requestEmailFocus(focusEmail: FocusRequester) { focusEmail.requestFocus() }

private fun MutableState<CustomerModel>.updateRawAt5(it: String) {
    // Telepon is stored exactly as typed, with no case change, and so are email and whatsapp.
    value = value.copy(telepon = it)
}

private fun KeyboardActionScope.requestSaldoAwalFocus(focusSaldoAwal: FocusRequester) { focusSaldoAwal.requestFocus() }

private fun MutableState<CustomerModel>.updateRawAt6(it: String) {
    value = value.copy(email = it)
}

private fun MutableState<CustomerModel>.updateRawAt9(it: String) {
    value = value.copy(whatsapp = it)
}

private fun KeyboardActionScope.requestLimitFocus(focusLimit: FocusRequester) { focusLimit.requestFocus() }

// Text changes of this field are ignored.
private fun ignoreText(it: String) {}

private fun MutableState<CustomerModel>.updateDoubleAt10(it: Double) {
    value = value.copy(saldoAwal = it)
}

private fun MutableState<CustomerModel>.updateDoubleAt14(it: Double) {
    value = value.copy(creditLimit = it)
}
