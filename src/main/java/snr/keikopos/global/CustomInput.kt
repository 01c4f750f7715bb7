/*
 * One wrapper around OutlinedTextField used by the forms; it turns plain strings and optional
 * hooks into the slot lambdas and modifiers the Material field expects. The whole field goes to
 * DenganTooltip as its content, so helpText adds a hover tooltip and a null helpText leaves the
 * bare field. Text size, alignment and weight are laid over the current LocalTextStyle rather than
 * replacing it. The value is never held here: each keystroke goes to onValueChange, and the field
 * shows only what the caller passes back.
 */
package snr.keikopos.global

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/**
 * A labelled text field of the forms; helpText, when given, is its tooltip, supportingText shows
 * below it.
 */
@Composable
fun CustomInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String? = null,
    modifier: Modifier = Modifier,
    textSize: Int = 14,
    placeholder: String? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    focusRequester: FocusRequester? = null,
    helpText: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    singleLine: Boolean = true,
    readOnly: Boolean = false,
    onFocusChanged: ((FocusState) -> Unit)? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    textAlign: TextAlign = TextAlign.Start,
    fontWeight: FontWeight? = null,
    supportingText: String? = null,
) = DenganTooltip(helpText) {
    // The focus hooks are chained with then only when they are given, so a null focusRequester or
    // onFocusChanged adds no modifier, and the caller's modifier stays first. The label,
    // placeholder and supporting text become slots only when non-null, so an absent label reserves
    // no room; the placeholder and the supporting text are held to one line.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .then(if (onFocusChanged != null) Modifier.onFocusChanged(onFocusChanged) else Modifier),
        readOnly = readOnly,
        textStyle = LocalTextStyle.current.copy(fontSize = textSize.sp, textAlign = textAlign, fontWeight = fontWeight),
        label = label?.let { { Text(it) } },
        placeholder = placeholder?.let { { Text(it, maxLines = 1) } },
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        supportingText = supportingText?.let { { Text(it, maxLines = 1) } },
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        visualTransformation = visualTransformation,
        singleLine = singleLine,
    )
}
