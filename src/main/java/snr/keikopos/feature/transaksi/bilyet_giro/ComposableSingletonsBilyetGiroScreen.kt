/*
 * Holds a composable lambda that is created once and reused as row badge content.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsBilyetGiroScreen {
    /**
     * Colour and text style come from the current MaterialTheme each time the lambda runs.
     */
    internal val badgeContent: @Composable (RowScope.() -> Unit) = {
                        Text("DELETED",
                             color = MaterialTheme.colorScheme.onPrimary,
                             style = MaterialTheme.typography.labelSmall)
                    }
}
