/*
 * Holds the shared buttons. CustomButton picks its fill and text colours from the variant unless
 * explicit colours are given. While loading it shows a spinner in place of the icon and takes no
 * clicks. CustomOutlinedButton is an outlined button whose compact form has less padding.
 */
package snr.keikopos.global

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * Chooses the colour pair of CustomButton whenever containerColor or contentColor is not given.
 */
enum class CustomButtonVariant { Primary, Neutral, Danger }

/**
 * A filled button; while isLoading it shows a spinner and takes no clicks. contentDescription, when
 * given, is what a screen reader says.
 */
@Composable
fun CustomButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    containerColor: Color? = null,
    contentColor: Color? = null,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    variant: CustomButtonVariant = CustomButtonVariant.Primary,
    tooltip: String? = null,
    contentDescription: String? = null,
) {
    val c = MaterialTheme.colorScheme
    // An explicit containerColor wins over the variant.
    val isi = containerColor ?: when (variant) {
        CustomButtonVariant.Primary -> c.primary
        CustomButtonVariant.Neutral -> c.secondaryContainer
        CustomButtonVariant.Danger -> c.error
    }
    // Only Neutral uses its own text colour; Primary and Danger both use onPrimary, including on
    // the error fill.
    val tinta = contentColor ?: when (variant) {
        CustomButtonVariant.Neutral -> c.onSecondaryContainer
        else -> c.onPrimary
    }
    // The button is disabled while loading even if enabled is true. contentDescription, when
    // given, is set on the button's semantics.
    Button(
        onClick = onClick,
        modifier = if (contentDescription != null) modifier.semantics { this.contentDescription = contentDescription } else modifier,
        enabled = enabled && !isLoading,
        colors = ButtonDefaults.buttonColors(containerColor = isi, contentColor = tinta),
    ) {
        // The spinner replaces the icon, so a loading button shows no icon. The icon's description
        // comes from tooltip.
        if (isLoading) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp, color = tinta)
        else if (icon != null) Icon(icon, contentDescription = tooltip, modifier = Modifier.size(18.dp))
        // The gap appears only when a spinner or icon comes before the text.
        if (isLoading || icon != null) Spacer(Modifier.width(6.dp))
        Text(text, maxLines = 1)
    }
}

/** The outlined button of the forms; compact ones have less padding. */
@Composable
fun CustomOutlinedButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentColor: Color = MaterialTheme.colorScheme.primary,
    containerColor: Color = Color.Transparent,
    compact: Boolean = false,
) {
    // Compact sets only an 8 dp horizontal padding, so there is no vertical padding.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = ButtonDefaults.outlinedButtonColors(containerColor = containerColor, contentColor = contentColor),
        contentPadding = if (compact) PaddingValues(horizontal = 8.dp) else ButtonDefaults.ContentPadding,
    ) { Text(text) }
}
