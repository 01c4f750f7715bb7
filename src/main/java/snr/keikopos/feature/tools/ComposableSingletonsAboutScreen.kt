/*
 * Holds one reusable composable lambda that draws the about panel: a padded, top-aligned column
 * stacking the bold primary-colored app name, the version string read from BuildKonfig, and a
 * muted description paragraph, spaced with the shared CommonUiDimens sizes.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import snr.sollero.feature.tools.buildconfig.BuildKonfig
import snr.keikopos.global.CommonUiDimens

internal object ComposableSingletonsAboutScreen {

    // About content: app name, version and description
    val aboutContent: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(CommonUiDimens.spacingLg),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "SolleRo",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary,
            )
            // The small gap keeps the name and version grouped, while the larger gap below
            // separates them from the description.
            Spacer(Modifier.height(CommonUiDimens.spacingSm))
            // The version text is built from the BuildKonfig constant each time this composes, so
            // it follows the build without edits here.
            Text(
                text = "Versi ${BuildKonfig.APP_VERSION}",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(CommonUiDimens.spacingMd))
            // onSurfaceVariant gives the long description lower contrast than the two headings
            // above it.
            Text(
                text = "Aplikasi Point of Sale (POS) offline-first untuk mengelola transaksi, stok, produksi, dan laporan bisnis Anda — berjalan penuh tanpa koneksi internet.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
