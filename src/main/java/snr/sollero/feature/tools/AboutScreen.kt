/*
 * Renders an About page with Compose: a header row whose back button calls the caller's onBack,
 * then a scrollable column holding two cards. The first card shows aboutContent(). The second
 * offers one download button per platform variant, and each button hands a fixed URL to
 * LocalUriHandler, which opens it outside the app. On wide screens both cards shrink to 60% of the
 * width and sit centred; otherwise they span the full width. Apart from the scroll position, the
 * screen keeps no state of its own.
 */
package snr.sollero.feature.tools

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBackIos
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.feature.tools.ComposableSingletonsAboutScreen
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomIconButton

@Composable
fun AboutScreen(
    onBack: () -> Unit
) {
    // LocalUriHandler.current can only be read during composition, so the handler is captured here
    // and the click lambdas below use this captured value.
    val uriHandler = LocalUriHandler.current
    // This is read on each composition and chooses the width fraction of both cards.
    val isWide = CommonUiDimens.isWideScreen()
    // Both URLs are passed to openUri exactly as written, with nothing built or checked at
    // runtime.
    val windowsUrl = "https://installer-host.example/share/Installer/SolleRo.msi"
    val androidUrl = "https://play.google.com/store/apps/details?id=com.example.pos&pli=1"

    // The two padding calls stack, so each edge gets spacingSm plus spacingMd, and horizontal and
    // vertical insets stay equal.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(CommonUiDimens.spacingSm)
            .padding(horizontal = CommonUiDimens.spacingMd, vertical = CommonUiDimens.spacingMd)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            CustomIconButton(
                icon = Icons.AutoMirrored.Outlined.ArrowBackIos,
                onClick = { onBack() },
                contentDescription = "Kembali",
                tooltipText = "Kembali"
            )
            // weight(1f) gives the title whatever width the back button leaves, so a long title
            // wraps instead of pushing the button off the row.
            Text(
                text = "Tentang Aplikasi",
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.weight(1f)
            )
        }

        // weight(1f) bounds this column to the height below the header, which verticalScroll
        // needs; the header stays fixed and only this part scrolls.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(CommonUiDimens.spacingLg))

            // On wide screens fillMaxWidth(0.6f) leaves a gap on both sides, and
            // CenterHorizontally on the parent centres the card.
            CommonSurfaceCard(
                modifier = Modifier.fillMaxWidth(if(isWide) 0.6f else 1f)
            ) {
                ComposableSingletonsAboutScreen.aboutContent()
            }

            Spacer(modifier = Modifier.height(CommonUiDimens.spacingMd))

            // Download options for each platform variant
            CommonSurfaceCard(
                modifier = Modifier.fillMaxWidth(if(isWide) 0.6f else 1f)
            ) {
                Column(modifier = Modifier.padding(CommonUiDimens.spacingLg)) {
                    Text("Varian yang Tersedia", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(CommonUiDimens.spacingMd))

                    Text("Windows Desktop", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                    Spacer(modifier = Modifier.height(CommonUiDimens.spacingXs))
                    Text(
                        "Installer .msi untuk PC / laptop Windows 10 ke atas.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(modifier = Modifier.height(CommonUiDimens.spacingSm))
                    // The captured uriHandler opens windowsUrl when the button is clicked.
                    CustomButton(
                        text = "Unduh MSI Windows",
                        onClick = { uriHandler.openUri(windowsUrl) },
                        modifier = Modifier.fillMaxWidth()
                    )

                    Spacer(modifier = Modifier.height(CommonUiDimens.spacingLg))

                    Text("Android", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                    Spacer(modifier = Modifier.height(CommonUiDimens.spacingXs))
                    Text(
                        "Aplikasi Android di Google Play Store.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(modifier = Modifier.height(CommonUiDimens.spacingSm))
                    CustomButton(
                        text = "Buka Google Play",
                        onClick = { uriHandler.openUri(androidUrl) },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }

            // The trailing spacer keeps a gap below the last card when the column is scrolled to
            // its end.
            Spacer(modifier = Modifier.height(CommonUiDimens.spacingLg))
        }
    }
}
