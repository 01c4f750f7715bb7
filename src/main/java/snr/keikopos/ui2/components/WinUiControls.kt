/*
 * Gives the WinUI-styled controls of the ERP screens, built from Material and ERP parts in the ERP
 * palette: a button that reuses ErpButton at its compact size, a bordered card, a text box, a
 * labelled switch and a tinted note. The text box is the involved one. It keeps its own
 * TextFieldValue, so the caret survives when the caller reformats the value. It also draws
 * Material's outlined frame around a BasicTextField, so it can set its own padding and keep its
 * trailing icons small.
 */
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
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import snr.keikopos.global.LocalIconButtonRingkas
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
    // The background and border share the 8dp shape, and the padding comes last, so contentPadding
    // sits inside the border.
    Column(modifier.fillMaxWidth().background(c.bgSurface, RoundedCornerShape(8.dp)).border(1.dp, c.borderSubtle, RoundedCornerShape(8.dp)).padding(contentPadding)) {
        // The header row appears when there is a title or a trailingHeader. The title takes weight
        // 1f, which pushes trailingHeader to the right edge even when the title is empty.
        if (title.isNotEmpty() || trailingHeader != null) Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(title, Modifier.weight(1f), color = c.textSecondary, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
            trailingHeader?.invoke()
        }
        content()
    }
}

/**
 * A labelled text box; Enter runs onEnter. A value formatted outside as it is typed keeps the caret as far from the end as it was.
 * Its text and padding are WinUI's (14sp, 8dp at the sides), and the icon buttons of trailingIcon are compact, so a narrow box
 * keeps its value readable beside them.
 */
@OptIn(ExperimentalMaterial3Api::class)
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
    // Holds the field's own text and selection across recompositions. The caller's value stays the
    // source of the text.
    val isi = remember { mutableStateOf(TextFieldValue(value)) }
    // When the caller's value differs from the held text, as when a formatter adds separators, the
    // caret keeps its distance from the end, clamped to 0..length. For example, "1000" with the
    // caret at 4 becoming "1.000" gives 5 - 4 + 4 = 5, still at the end. Any selection collapses
    // to a caret.
    if (isi.value.text != value) isi.value = TextFieldValue(value, TextRange((value.length - isi.value.text.length + isi.value.selection.end).coerceIn(0, value.length)))
    val sumber = remember { MutableInteractionSource() }
    val warna = OutlinedTextFieldDefaults.colors()
    // The focus state feeds textColor, so the text takes the focused colour of the outlined
    // defaults.
    val fokus = sumber.collectIsFocusedAsState().value
    // An unspecified minimum interactive size drops Material's 48dp touch target for the controls
    // inside, so the trailing icon buttons can stay small.
    CompositionLocalProvider(LocalTextSelectionColors provides warna.textSelectionColors, LocalMinimumInteractiveComponentSize provides Dp.Unspecified) {
        BasicTextField(
            value = isi.value,
            onValueChange = { if (it.text != isi.value.text) onValueChange(it.text); isi.value = it },
            modifier = modifier.then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
                .onPreviewKeyEvent { if (onEnter != null && it.type == KeyEventType.KeyDown && (it.key == Key.Enter || it.key == Key.NumPadEnter)) { onEnter(); true } else false }
                .semantics(mergeDescendants = true) {}
                .padding(top = with(LocalDensity.current) { MaterialTheme.typography.bodySmall.lineHeight.toDp() } / 2)
                .defaultMinSize(OutlinedTextFieldDefaults.MinWidth, OutlinedTextFieldDefaults.MinHeight),
            enabled = enabled,
            readOnly = readOnly,
            textStyle = MaterialTheme.typography.bodyMedium.copy(textAlign = if (alignEnd) TextAlign.End else TextAlign.Start, color = warna.textColor(enabled, false, fokus)),
            cursorBrush = SolidColor(warna.cursorColor(false)),
            interactionSource = sumber,
            singleLine = singleLine,
            decorationBox = { kotak ->
                OutlinedTextFieldDefaults.DecorationBox(
                    value, kotak, enabled, singleLine, VisualTransformation.None, sumber,
                    label = { Text(label, maxLines = 1) },
                    placeholder = { Text(placeholder, maxLines = 1, style = MaterialTheme.typography.bodyMedium) },
                    trailingIcon = trailingIcon?.let { ikon -> { CompositionLocalProvider(LocalIconButtonRingkas provides true) { ikon() } } },
                    colors = warna,
                    contentPadding = OutlinedTextFieldDefaults.contentPadding(start = 8.dp, end = 4.dp),
                )
            },
        )
    }
}

/** A switch with its label. */
@Composable
fun WinUiToggleSwitch(checked: Boolean, onCheckedChange: (Boolean) -> Unit, label: String) =
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(label, style = MaterialTheme.typography.labelMedium)
        // The switch shows checked as given and reports toggles through onCheckedChange; the
        // caller holds the state.
        Switch(checked, onCheckedChange)
    }

/** A short note in a tinted box. */
@Composable
fun WinUiInfoBadge(text: String, tint: Color) =
    Text(text, Modifier.background(tint.copy(alpha = .12f), RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 4.dp), color = tint, style = MaterialTheme.typography.labelMedium)
