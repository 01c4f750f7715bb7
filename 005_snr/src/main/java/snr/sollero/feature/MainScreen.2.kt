package snr.sollero.feature

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import snr.sollero.data.SessionManager
import snr.sollero.feature.tabs.DocTabs
import snr.sollero.global.BadgeBox
import snr.sollero.global.CommonUiDimens
import snr.sollero.global.formatDateStringRegional

class MainScreen : Screen {

    /** Callback tab dokumen: aktifkan, minta tutup, dan toggle split. */
    private val onDocTabActivate: (String) -> Unit = { id -> DocTabs.activate(id) }
    private val onDocTabClose: (String) -> Unit = { id -> DocTabs.requestClose(id) }
    private val onDocTabToggleSplit: (String) -> Unit = { id -> DocTabs.toggleSplit(id) }

    /** Header: badge MU/expired (kiri) + aksi header (kanan). */
    @Composable
    private fun contentWithThemeHeader(
        tampilBarisStatus: Boolean,
        headerActions: @Composable RowScope.() -> Unit,
        sessionManager: SessionManager
    ) {
        // Status bar padding keeps the header clear of the system status bar.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = CommonUiDimens.spacingMd, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Badge MU/expired hanya tampil bila baris status tidak ditampilkan
            if (!tampilBarisStatus) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A null or blank type shows nothing; the spacer sits inside let, so a missing
                    // badge leaves no gap.
                    sessionManager.muType?.takeIf { it.isNotBlank() }?.let {
                        Spacer(modifier = Modifier.width(8.dp))
                        BadgeBox(it, MaterialTheme.colorScheme.secondary, MaterialTheme.colorScheme.onSurface)
                    }
                    // The expiry badge follows the same rule, and its raw string is shown through
                    // the regional date format.
                    sessionManager.muExpired?.takeIf { it.isNotBlank() }?.let {
                        Spacer(modifier = Modifier.width(4.dp))
                        BadgeBox(formatDateStringRegional(it), MaterialTheme.colorScheme.tertiary, MaterialTheme.colorScheme.onSurface)
                    }
                }
            }
            // This spacer sits outside the badge branch, so header actions keep an 8dp offset even
            // when badges are hidden.
            Spacer(modifier = Modifier.width(8.dp))
            headerActions()
        }
    }
}
