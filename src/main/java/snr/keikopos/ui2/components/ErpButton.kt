/*
 * Draws the button of the ERP screens. A variant picks a fill and a text colour from the ERP
 * palette, and compact shrinks the height and the side padding. The label stays on one line, with
 * an optional icon before it and a dimmer hotkey after it.
 */
package snr.keikopos.ui2.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import snr.keikopos.ui2.theme.rememberErpColors

/**
 * Each variant maps to a fill and ink pair in ErpButton; GHOST has no fill, only accent-coloured
 * text.
 */
enum class ErpButtonVariant { PRIMARY, SECONDARY, GHOST, DANGER }

/**
 * Button of the ERP screens; hotkey, when given, is shown after the label.
 */
@Composable
fun ErpButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: ErpButtonVariant = ErpButtonVariant.SECONDARY,
    enabled: Boolean = true,
    compact: Boolean = false,
    leadingIcon: ImageVector? = null,
    hotkey: String? = null,
) {
    val c = rememberErpColors()
    // DANGER pairs the danger colour with the ink of the primary accent, so its text matches
    // PRIMARY's.
    val (isi, tinta) = when (variant) {
        ErpButtonVariant.PRIMARY -> c.accentPrimary to c.accentOnPrimary
        ErpButtonVariant.SECONDARY -> c.bgElevated to c.textPrimary
        ErpButtonVariant.GHOST -> Color.Transparent to c.accentPrimary
        ErpButtonVariant.DANGER -> c.semanticDanger to c.accentOnPrimary
    }
    Button(
        onClick = onClick,
        modifier = modifier.height(if (compact) 30.dp else 36.dp),
        enabled = enabled,
        shape = RoundedCornerShape(6.dp),
        colors = ButtonDefaults.buttonColors(containerColor = isi, contentColor = tinta),
        contentPadding = PaddingValues(horizontal = if (compact) 10.dp else 16.dp),
    ) {
        if (leadingIcon != null) {
            // The icon has no description, because the label beside it already names the button.
            Icon(leadingIcon, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(6.dp))
        }
        Text(label, maxLines = 1)
        // The two leading spaces separate the hotkey from the label. For example, "Simpan" with
        // hotkey "F2" reads "Simpan  F2", with "F2" at 70% of the ink's alpha.
        if (hotkey != null) Text("  $hotkey", style = MaterialTheme.typography.labelSmall, color = tinta.copy(alpha = .7f))
    }
}
