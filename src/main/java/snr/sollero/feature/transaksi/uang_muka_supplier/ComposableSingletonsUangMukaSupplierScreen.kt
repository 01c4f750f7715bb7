/*
 * Shows a small "DELETED" text for use inside a row, using the theme's onPrimary colour and
 * labelSmall style.
 */
package snr.sollero.feature.transaksi.uang_muka_supplier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Badge content marking a deleted entry
@Composable
internal fun RowScope.DeletedLabel() {
    Text(
        "DELETED",
        color = MaterialTheme.colorScheme.onPrimary,
        style = MaterialTheme.typography.labelSmall,
    )
}
