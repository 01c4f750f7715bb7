/*
 * Renders one label-and-value line for a summary block, where the value can be switched to a
 * larger, bold, accent-coloured style.
 */
package snr.sollero.feature.laporan.stock.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.sollero.ui2.theme.rememberErpColors

// Summary row with the label on the left and the value on the right; tebal emphasises the value.
@Composable
private fun BarisRingkasan(
    label: String,
    nilai: String,
    tebal: Boolean = false,
) {
    val colors = rememberErpColors()
    // SpaceBetween pushes the label and value to opposite edges of the full width. Top alignment
    // keeps both pinned to the top when one wraps or the value uses the taller titleSmall style.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
        // The tebal flag switches colour, weight and text style together. When it is false, the
        // value matches the label's bodySmall size but uses the primary text colour.
        Text(nilai, color = if (tebal) colors.accentPrimary else colors.textPrimary, fontWeight = if (tebal) FontWeight.Bold else FontWeight.Normal, style = if (tebal) MaterialTheme.typography.titleSmall else MaterialTheme.typography.bodySmall)
    }
}
