package snr.sollero.feature

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import snr.sollero.data.SessionManager
import snr.sollero.feature.tabs.DocTabStrip
import snr.sollero.feature.tabs.DocTabs
import snr.sollero.global.BadgeBox
import snr.sollero.global.CommonUiDimens
import snr.sollero.global.KeikoLogo
import snr.sollero.global.formatDateStringRegional

class MainScreen : Screen {
    // Header row: logo, the plan and expiry badges, and the document tab strip.
    @Composable
    private fun HeaderRow(
        headerStandard: Boolean,
        isWideScreen: Boolean,
        showStatusRow: Boolean,
        sessionManager: SessionManager
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
                ){
                    KeikoLogo(size = 26.dp, fontSize = MaterialTheme.typography.titleLarge.fontSize)
                }
                // The extra 4dp gap between the logo and the badges is added only on narrow
                // screens.
                if (!isWideScreen) {
                    Spacer(modifier = Modifier.height(4.dp))
                }
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // The badges render only when showStatusRow is false. When it is true, this
                    // row is empty.
                    if (!showStatusRow) {
                        // A null or blank plan skips both the badge and its leading spacer, so no
                        // gap is left.
                        sessionManager.muType?.takeIf { it.isNotBlank() }?.let { plan ->
                            Spacer(modifier = Modifier.width(8.dp))
                            BadgeBox(plan, MaterialTheme.colorScheme.secondary, MaterialTheme.colorScheme.onSurface)
                        }
                        // The same rule applies to the expiry date. The raw string is passed
                        // through formatDateStringRegional before display.
                        sessionManager.muExpired?.takeIf { it.isNotBlank() }?.let { expiry ->
                            Spacer(modifier = Modifier.width(4.dp))
                            BadgeBox(formatDateStringRegional(expiry), MaterialTheme.colorScheme.tertiary, MaterialTheme.colorScheme.onSurface)
                        }
                    }
                }
            }

            // Document tab strip, only in the standard header and while tabs are open.
            if (headerStandard && DocTabs.isEnabled() && DocTabs.openTabs.isNotEmpty()) {
                // weight(1f) gives the strip all the width left after the logo column is measured,
                // so the tabs fill the rest of the row.
                DocTabStrip(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = CommonUiDimens.spacingMd)
                )
            }
        }
    }
}
