/*
 * Shows an AlertDialog whose title and confirm-button colour follow the dialog type. The message
 * and any custom content stack in the body. A dismiss button appears only when buttonCount is
 * above 1. A focus request runs once when the dialog is first composed.
 */
package snr.keikopos.global

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.window.DialogProperties

/**
 * A dialog with one (confirm) or two (confirm and dismiss) buttons. customContent, when given,
 * stands below the message; focusRequester gets the focus when the dialog opens.
 */
@Composable
fun CustomDialog(
    title: String,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    message: String? = null,
    onDismiss: () -> Unit = {},
    confirmText: String = "OK",
    dismissText: String = "Batal",
    buttonCount: Int = 2,
    type: DialogType = DialogType.QUESTION,
    dismissOnBackPress: Boolean = true,
    dismissOnClickOutside: Boolean = true,
    focusRequester: FocusRequester? = null,
    customContent: (@Composable () -> Unit)? = null,
) {
    // For example, CRITICAL colours the title and confirm text with the theme's error colour.
    val warna = when (type) {
        DialogType.QUESTION -> MaterialTheme.colorScheme.primary
        DialogType.WARNING -> MaterialTheme.colorScheme.tertiary
        DialogType.CRITICAL -> MaterialTheme.colorScheme.error
    }
    // onDismiss also runs on a click outside or on back, when the properties allow those.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = modifier,
        title = { Text(title, color = warna) },
        text = {
            Column {
                // Custom content is placed below the message; either part may be missing.
                message?.let { Text(it) }
                customContent?.invoke()
            }
        },
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmText, color = warna) } },
        dismissButton = if (buttonCount > 1) ({ TextButton(onClick = onDismiss) { Text(dismissText) } }) else null,
        properties = DialogProperties(dismissOnBackPress = dismissOnBackPress, dismissOnClickOutside = dismissOnClickOutside),
    )
    // Keyed on Unit, so this runs once per composition of the dialog. A requester that is not
    // attached throws, and runCatching ignores the failure.
    if (focusRequester != null) LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }
}
