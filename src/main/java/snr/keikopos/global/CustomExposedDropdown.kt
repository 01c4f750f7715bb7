/*
 * Shows a read-only text field that opens a menu of options, wrapped in DenganTooltip with
 * helpText. Picking an option closes the menu and reports the option to the caller, who then
 * passes it back as value. The keyboard's Done action runs onActionDone.
 */
package snr.keikopos.global

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.sp

/** A field that picks one of [options]; Done on the keyboard runs [onActionDone]. */
@Composable
fun CustomExposedDropdown(
    value: String,
    label: String,
    options: List<String>,
    onOptionSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    textSize: Int = 14,
    helpText: String? = null,
    onActionDone: (() -> Unit)? = null,
) = DenganTooltip(helpText) {
    // The open state is local, so each dropdown opens and closes on its own.
    var terbuka by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = terbuka, onExpandedChange = { terbuka = it }, modifier = modifier) {
        // Read-only, with changes ignored, so value changes only when the caller updates it after
        // a pick.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            placeholder = placeholder?.let { { Text(it) } },
            textStyle = LocalTextStyle.current.copy(fontSize = textSize.sp),
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = terbuka) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { onActionDone?.invoke() }),
            modifier = Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
        )
        // Dismissing the menu only closes it; no option is reported.
        ExposedDropdownMenu(expanded = terbuka, onDismissRequest = { terbuka = false }) {
            // Each option closes the menu before onOptionSelected runs.
            options.forEach { opsi ->
                DropdownMenuItem(text = { Text(opsi) }, onClick = { terbuka = false; onOptionSelected(opsi) })
            }
        }
    }
}
