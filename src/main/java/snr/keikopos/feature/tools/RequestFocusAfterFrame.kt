package snr.keikopos.feature.tools

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import snr.keikopos.global.AppViewportState

/**
 * Suspend helper yang menunggu satu frame Compose sebelum memanggil requestFocus().
 *
 * Jika hardware keyboard tersedia (AppViewportState.isHardwareKeyboardAvailable),
 * fokus akan diminta.
 */
suspend fun requestFocusAfterFrame(focusRequester: FocusRequester) {
    // Wait one frame so the FocusRequester is attached first; requesting focus before composition
    // completes throws IllegalStateException.
    withFrameNanos { }
    if (AppViewportState.isHardwareKeyboardAvailable) {
        focusRequester.requestFocus()
    }
}
