/*
 * Small form controls shared by screens: a switch row with a title, a date field and a read-only
 * pick-list. The switch and the pick-list keep no value of their own. Each shows the value it is
 * given and reports a change through its callback, so the caller's state decides what is shown.
 * The date field passes everything to CustomInput with a full-width modifier and a format
 * placeholder, and it does no parsing or checking of what is typed.
 */
package snr.keikopos.global

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** A switch with its title and a line of explanation. */
@Composable
fun CommonCompactSwitch(checked: Boolean, onCheckedChange: (Boolean) -> Unit, title: String, subtitle: String? = null) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the text column all the width the switch leaves, so the switch stays at
        // the row's end however long the title is.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyMedium)
            // With a null subtitle no second line is drawn, and the row is only as tall as the
            // title.
            subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        Switch(checked, onCheckedChange)
    }
}

/** A date typed as yyyy-MM-dd. */
@Composable
fun CustomDateInput(value: String, onValueChange: (String) -> Unit, label: String) =
    CustomInput(value, onValueChange, label, Modifier.fillMaxWidth(), placeholder = "yyyy-MM-dd")

/** A field whose value is picked from [options]. */
@Composable
fun CustomExposedDropdown(
    value: String,
    label: String,
    placeholder: String? = null,
    options: List<String>,
    onOptionSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Whether the menu is open lives only in this composition, so it starts closed whenever the
    // field enters the screen and the caller cannot see it.
    var terbuka by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = terbuka, onExpandedChange = { terbuka = it }, modifier = modifier) {
        // The field is read-only with an empty change handler, so the shown value changes only
        // when the caller passes a new value after onOptionSelected.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            placeholder = placeholder?.let { { Text(it, maxLines = 1) } },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(terbuka) },
            singleLine = true,
            modifier = Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
        )
        ExposedDropdownMenu(expanded = terbuka, onDismissRequest = { terbuka = false }) {
            // A pick reports the option and closes the menu, and picking the current value again
            // still calls onOptionSelected; with empty options the menu opens with no items.
            options.forEach { opsi -> DropdownMenuItem(text = { Text(opsi) }, onClick = { onOptionSelected(opsi); terbuka = false }) }
        }
    }
}
