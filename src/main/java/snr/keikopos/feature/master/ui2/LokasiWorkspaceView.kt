/*
 * Builds the location master workspace screen around a LokasiController and delegates its content
 * to lokasiWorkspaceViewLambda9. The controller's toastMessage is shown in a snackbar and then
 * cleared. Keyboard shortcuts for save, new and escape are caught at the root box. They share the
 * showMobileForm state and focus requesters with the content.
 */
package snr.keikopos.feature.master.ui2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import cafe.adriel.voyager.navigator.LocalNavigator
import snr.keikopos.feature.master.controller.LokasiController
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette

// Location workspace screen: reads the theme, keeps focus requesters and the snackbar state,
// shows the pending toast, handles the keyboard shortcuts and lays out the boxed content.
@Composable
fun LokasiWorkspaceView(
    controller: LokasiController,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    onNavigateUpgrade: (() -> Unit)? = null
) {
    val colors = rememberErpColors()
    val isGlass = isGlassStyle()
    val glass = rememberWinUiGlassPalette()
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val navigator = LocalNavigator.current
    val showMobileForm = remember { mutableStateOf(false) }

    // focus requesters untuk shortcut keyboard
    val focusKode = remember { FocusRequester() }
    val focusNama = remember { FocusRequester() }
    val focusSimpan = remember { FocusRequester() }

    // Keyed on the message, so each new value restarts the effect. Null or blank values show
    // nothing and are left as they are.
    LaunchedEffect(controller.toastMessage) {
        controller.toastMessage?.takeIf { it.isNotBlank() }?.let { msg ->
            snackbarHostState.showSnackbar(msg)
            // Runs only after showSnackbar returns, so the message is cleared once the snackbar is
            // done, not when it first appears.
            controller.toastMessage = null
        }
    }

    // In glass style no canvas background is painted here.
    val filledModifier = modifier
        .fillMaxSize()
        .then(if (isGlass) Modifier else Modifier.background(colors.bgCanvas))

    // Remembered per controller, so the handler is rebuilt only when the controller changes.
    // Returning true consumes the event and false lets it pass on.
    val onKey = remember(controller) {
        { event: KeyEvent ->
            if (event.type != KeyEventType.KeyDown) false else when {
                (event.key == Key.F10) || (event.isCtrlPressed && event.key == Key.S) -> {
                    controller.simpanLokasi()
                    // Saving is also followed by hiding the mobile form.
                    setMobileFormShown(showMobileForm, false)
                    true
                }
                event.isCtrlPressed && event.key == Key.N -> {
                    controller.resetForm()
                    setMobileFormShown(showMobileForm, true)
                    // Moves focus to the field bound to focusKode so the new entry can be typed
                    // right away.
                    focusKode.requestFocus()
                    true
                }
                // Escape is consumed only while the mobile form is shown; otherwise it keeps
                // propagating.
                event.key == Key.Escape -> {
                    if (isMobileFormShown(showMobileForm)) {
                        setMobileFormShown(showMobileForm, false)
                        true
                    } else false
                }
                else -> false
            }
        }
    }

    BoxWithConstraints(
        modifier = filledModifier.onPreviewKeyEvent(onKey)
    ) {
        lokasiWorkspaceViewLambda9(
            controller = controller,
            onNavigateUpgrade = onNavigateUpgrade,
            snackbarHostState = snackbarHostState,
            isGlass = isGlass,
            glass = glass,
            colors = colors,
            focusKode = focusKode,
            showMobileForm = showMobileForm,
            onBack = onBack,
            scope = scope,
            focusNama = focusNama,
            focusSimpan = focusSimpan,
        )
    }
}
