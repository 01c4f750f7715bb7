package snr.keikopos.feature.master

import androidx.compose.ui.focus.FocusRequester
import snr.keikopos.global.AppViewportState

// Generate kode lalu fokuskan field nama, hanya bila keyboard fisik tersedia.
internal suspend fun generateCodeAndFocusName(
    getAutoCode: suspend () -> Unit,
    focusNama: FocusRequester
) {
    // The code is always generated. Only the focus step depends on the keyboard.
    getAutoCode()
    if (AppViewportState.isHardwareKeyboardAvailable()) {
        focusNama.requestFocus()
    }
}
