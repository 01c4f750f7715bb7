/*
 * A 30dp outlined toolbar button. When selected, it swaps its transparent fill for the accent and
 * its text colour for the accent's ink, so one of a row of buttons can stand out as chosen.
 */
package snr.keikopos.ui2.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import snr.keikopos.ui2.theme.rememberErpColors

/** A small outlined button of the ERP toolbars; a selected one is filled with the accent. */
@Composable
fun WinUiButton(label: String, onClick: () -> Unit, enabled: Boolean = true, selected: Boolean = false) {
    val c = rememberErpColors()
    // The 30dp height and 10dp side padding match ErpButton in its compact size.
    OutlinedButton(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.height(30.dp),
        shape = RoundedCornerShape(6.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = if (selected) c.accentPrimary else Color.Transparent,
            contentColor = if (selected) c.accentOnPrimary else c.textPrimary,
        ),
        contentPadding = PaddingValues(horizontal = 10.dp),
    ) { Text(label, maxLines = 1) }
}
