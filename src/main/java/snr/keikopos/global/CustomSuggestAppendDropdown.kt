/*
 * An editable text field with a suggestion menu built from the options that pass the filter for
 * the current text. Typing reports the new TextFieldValue and marks the menu open. Picking a
 * suggestion reports a fresh TextFieldValue holding only that option and closes the menu. The menu
 * shows only while it is marked open and at least one option passes the filter.
 */
package snr.keikopos.global

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue

/**
 * A typed field with suggestions: the [options] that [filter] keeps for the text show under it
 * while it is typed into, and a picked one is handed to [onValueChange] as the new value.
 */
@Composable
fun CustomSuggestAppendDropdown(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    label: String,
    options: List<String>,
    placeholder: String,
    modifier: Modifier = Modifier,
    filter: (option: String, text: String) -> Boolean,
) {
    var terbuka by remember { mutableStateOf(false) }
    // The filter runs on every recomposition against the caller's current text, so suggestions
    // follow each keystroke; filter(option, text) returning true keeps the option.
    val saran = options.filter { filter(it, value.text) }
    // The box and the menu both need a non-empty list, so text that matches nothing hides the menu
    // without clearing terbuka, and a later match shows it again.
    ExposedDropdownMenuBox(expanded = terbuka && saran.isNotEmpty(), onExpandedChange = { terbuka = it }, modifier = modifier) {
        OutlinedTextField(
            value = value,
            onValueChange = { onValueChange(it); terbuka = true },
            label = { Text(label) },
            placeholder = { Text(placeholder, maxLines = 1) },
            singleLine = true,
            modifier = Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryEditable).fillMaxWidth(),
        )
        ExposedDropdownMenu(expanded = terbuka && saran.isNotEmpty(), onDismissRequest = { terbuka = false }) {
            // A picked option replaces the whole text, and the new TextFieldValue has the default
            // selection of a fresh value, not the previous one.
            saran.forEach { opsi -> DropdownMenuItem(text = { Text(opsi) }, onClick = { onValueChange(TextFieldValue(opsi)); terbuka = false }) }
        }
    }
}
