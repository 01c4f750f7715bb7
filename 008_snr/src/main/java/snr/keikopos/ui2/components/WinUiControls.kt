package snr.keikopos.ui2.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.ui2.theme.rememberErpColors

/** A button of the WinUI style; the default one is filled, shortcutLabel names its key. */
@Composable
fun WinUiButton(text: String, onClick: () -> Unit, enabled: Boolean = true, isDefault: Boolean = false, shortcutLabel: String? = null) =
    ErpButton(text, onClick, variant = if (isDefault) ErpButtonVariant.PRIMARY else ErpButtonVariant.SECONDARY, enabled = enabled, compact = true, hotkey = shortcutLabel)

/** A card, titled unless the title is empty; trailingHeader stands at the right of the title. */
@Composable
fun WinUiCard(
    title: String = "", modifier: Modifier = Modifier, trailingHeader: (@Composable () -> Unit)? = null,
    contentPadding: PaddingValues = PaddingValues(12.dp), content: @Composable ColumnScope.() -> Unit,
) {
    val c = rememberErpColors()
    Column(modifier.fillMaxWidth().background(c.bgSurface, RoundedCornerShape(8.dp)).border(1.dp, c.borderSubtle, RoundedCornerShape(8.dp)).padding(contentPadding)) {
        if (title.isNotEmpty() || trailingHeader != null) Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(title, Modifier.weight(1f), color = c.textSecondary, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
            trailingHeader?.invoke()
        }
        content()
    }
}

/** A labelled text box; Enter runs onEnter. A value formatted outside as it is typed keeps the caret as far from the end as it was. */
@Composable
fun WinUiTextBox(
    value: String,
    onValueChange: (String) -> Unit,
    label: String = "",
    placeholder: String = "",
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    focusRequester: FocusRequester? = null,
    onEnter: (() -> Unit)? = null,
    readOnly: Boolean = false,
    alignEnd: Boolean = false,
    trailingIcon: (@Composable () -> Unit)? = null,
    singleLine: Boolean = true,
) {
    val isi = remember { mutableStateOf(TextFieldValue(value)) }
    if (isi.value.text != value) isi.value = TextFieldValue(value, TextRange((value.length - isi.value.text.length + isi.value.selection.end).coerceIn(0, value.length)))
    OutlinedTextField(
    value = isi.value,
    onValueChange = { if (it.text != isi.value.text) onValueChange(it.text); isi.value = it },
    modifier = modifier.then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
        .onPreviewKeyEvent { if (onEnter != null && it.type == KeyEventType.KeyDown && (it.key == Key.Enter || it.key == Key.NumPadEnter)) { onEnter(); true } else false },
    label = { Text(label, maxLines = 1) },
    placeholder = { Text(placeholder, maxLines = 1) },
    trailingIcon = trailingIcon,
    enabled = enabled,
    readOnly = readOnly,
    textStyle = LocalTextStyle.current.copy(textAlign = if (alignEnd) TextAlign.End else TextAlign.Start),
    singleLine = singleLine,
    )
}

/** A switch with its label. */
@Composable
fun WinUiToggleSwitch(checked: Boolean, onCheckedChange: (Boolean) -> Unit, label: String) =
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(label, style = MaterialTheme.typography.labelMedium)
        Switch(checked, onCheckedChange)
    }

/** A short note in a tinted box. */
@Composable
fun WinUiInfoBadge(text: String, tint: Color) =
    Text(text, Modifier.background(tint.copy(alpha = .12f), RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 4.dp), color = tint, style = MaterialTheme.typography.labelMedium)
