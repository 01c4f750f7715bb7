/*
 * A one-line outlined field for amounts that passes the typed text straight to onValueChange,
 * without parsing or formatting it. It asks for a number keyboard, shows hint as its placeholder
 * (placeholder by default), and on the done action runs onSubmit when one is given.
 */
package snr.keikopos.ui2.components

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

/** One-line amount field, text as typed; the keyboard's done action (Enter) runs onSubmit. */
@Composable
fun ErpMoneyField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String = "",
    hint: String = placeholder,
    onSubmit: (() -> Unit)? = null,
) {
    // The label slot is set only when a label is given, so a null label leaves the field without
    // one.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = label?.let { { Text(it) } },
        placeholder = { Text(hint) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onSubmit?.invoke() }),
    )
}
