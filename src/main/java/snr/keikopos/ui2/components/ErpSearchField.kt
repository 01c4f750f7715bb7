/*
 * A one-line search box whose text the caller owns through value and onValueChange. A search icon
 * leads, and a clear button trails only while there is text and onClear is given. The keyboard's
 * search action calls onSearch, and a focusRequester, when given, lets the caller move focus into
 * the box.
 */
package snr.keikopos.ui2.components

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction

/**
 * One-line search box; the clear button shows while there is text and onClear is given, and the
 * keyboard's search action runs onSearch.
 */
@Composable
fun ErpSearchField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    onClear: (() -> Unit)? = null,
    focusRequester: FocusRequester? = null,
    onSearch: (() -> Unit)? = null,
) {
    // The clear button only calls onClear; the caller must empty value for the text to go. Once
    // value is empty, trailingIcon turns null and the button disappears. The focusRequester
    // modifier is added only when one is given.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = if (focusRequester != null) modifier.focusRequester(focusRequester) else modifier,
        placeholder = { Text(placeholder, maxLines = 1) },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        trailingIcon = if (onClear != null && value.isNotEmpty()) {
            { IconButton(onClick = onClear) { Icon(Icons.Default.Close, contentDescription = "Hapus pencarian") } }
        } else null,
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSearch?.invoke() }),
        textStyle = MaterialTheme.typography.bodyMedium,
    )
}
