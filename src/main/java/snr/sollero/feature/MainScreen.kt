/*
 * Defines a Voyager screen with two private composables that render content blocks from
 * caller-owned Compose state. One shows a terminal ID conflict message with an input for a
 * replacement ID. The other shows a device limit message. Edits made in the input are written back
 * into the caller's MutableState, so the caller sees the new value on the next recomposition.
 */
package snr.sollero.feature

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import snr.sollero.feature.master.PerusahaanFullScreenBinding
import snr.sollero.global.CustomInput

class MainScreen:Screen {

    @Composable
    private fun TerminalIdConflictContent(
        conflictMessage: MutableState<String>,
        newTerminalIdInput: MutableState<String>,
        terminalIdFocusRequester: FocusRequester,
        terminalIdValid: State<Boolean>
    ) {
        Column {
            Text(contentWithTheme_lambda_17(conflictMessage))
            Spacer(modifier = Modifier.height(12.dp))
            // Each change is uppercased and then cut to two characters, so typing "ab9" stores
            // "AB". Characters outside A-Z/0-9 are not filtered here and are caught only through
            // terminalIdValid. Pressing Done moves focus to terminalIdFocusRequester.
            CustomInput(
                value = contentWithTheme_lambda_20(newTerminalIdInput),
                onValueChange = {
                    newTerminalIdInput.value = it.uppercase().take(2)
                },
                label = "Terminal ID Baru (2 karakter, A-Z/0-9)",
                modifier = Modifier.fillMaxWidth(),
                supportingText = "Masukkan ID terminal baru untuk mengatasi konflik",
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = {
                    terminalIdFocusRequester.requestFocus()
                })
            )
            // Validation hint only once the user has typed something
            if (!contentWithTheme_lambda_108_20(terminalIdValid) && contentWithTheme_lambda_20(newTerminalIdInput).isNotBlank()) {
                Text(
                    text = "Terminal ID harus 2 karakter (A-Z atau 0-9)",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }
        }
    }

    @Composable
    private fun DeviceLimitContent(
        deviceLimitMessage: MutableState<String>
    ) {
        Column {
            Text(contentWithTheme_lambda_30(deviceLimitMessage))
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "Hapus device lama atau upgrade subscription untuk menambah device baru.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }

}
