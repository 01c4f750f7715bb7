package snr.keikopos.feature

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.LocalThemeState
import snr.keikopos.LocalThemeUpdater
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.sections.home_desktop.TombolCariBilahAtas
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.BadgeBox

class MainScreen : Screen {

    // Right-hand row of the top bar: sync indicator, pending badge, search,
    // theme toggle, help and logout buttons.
    @Composable
    private fun RowScope.themeRowContent(
        isWideScreen: Boolean,
        shellDesktop: Boolean,
        tampilBarisStatus: Boolean,
        shellDesktopCompactSearch: Boolean,
        sessionManager: SessionManager,
        navigator: Navigator,
        isSyncing: State<Boolean>,
        unsyncedCount: State<Int>,
        showHelp: MutableState<Boolean>
    ) {
        // Slot sync berukuran tetap agar ikon di sebelahnya tidak bergeser saat spinner/teks muncul-hilang.
        val lebarSlotSync = if (isWideScreen) SLOT_SYNC_LEBAR else SLOT_SYNC_KECIL
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The box keeps its fixed size even when not syncing. The empty slot still reserves
            // the width, so the buttons to its right never shift.
            Box(
                modifier = Modifier.size(lebarSlotSync, SLOT_SYNC_TINGGI),
                contentAlignment = Alignment.Center
            ) {
                // With wide screens the label sits before the spinner, and compact layouts show
                // the spinner alone.
                if (isSyncing.value) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Wide: tampilkan label juga (konten terlihat). Desktop kompak: hanya spinner kecil.
                        if (isWideScreen) {
                            // One line, no wrapping, with an ellipsis: if the slot is too narrow,
                            // the label is truncated rather than making the slot taller.
                            Text(
                                text = "Syncing…",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.primary,
                                maxLines = 1,
                                softWrap = false,
                                overflow = TextOverflow.Ellipsis
                            )
                            Spacer(modifier = Modifier.width(CommonUiDimens.spacingXXs))
                        }
                        CircularProgressIndicator(
                            // Indikator sync di bilah atas: ikuti skala ukuran ikon.
                            modifier = Modifier.size(DesktopMetrics.iconSm),
                            strokeWidth = 2.dp,
                            color = MaterialTheme.colorScheme.primary
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.width(CommonUiDimens.spacingSm))

            // Badge jumlah data lokal yang belum tersinkron; disembunyikan di shell desktop
            // dan saat baris status ditampilkan.
            if (!shellDesktop && !tampilBarisStatus && unsyncedCount.value > 0) {
                // Shown only for a count above zero. Zero or a negative count hides the badge.
                BadgeBox(
                    text = "${unsyncedCount.value} Pending",
                    backgroundColor = MaterialTheme.colorScheme.errorContainer,
                    contentColor = MaterialTheme.colorScheme.onErrorContainer
                )
                // Kept inside the condition, so a hidden badge leaves no extra gap.
                Spacer(modifier = Modifier.width(6.dp))
            }

            // The top-bar search button appears only in the compact desktop shell layout.
            if (shellDesktopCompactSearch) {
                TombolCariBilahAtas()
                Spacer(modifier = Modifier.width(CommonUiDimens.spacingSm))
            }

            // Tombol ganti tema gelap/terang
            val isDarkTheme = LocalThemeState.current
            val updateTheme = LocalThemeUpdater.current

            // The click handler flips the theme value read during this composition. The icon and
            // labels name the target theme, so the sun icon shows while dark mode is on.
            CustomIconButton(
                imageVector = if (isDarkTheme) Icons.Default.LightMode else Icons.Default.DarkMode,
                contentDescription = if (isDarkTheme) "Tema terang" else "Tema gelap",
                onClick = { updateTheme(!isDarkTheme) },
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                tooltip = if (isDarkTheme) "Ganti ke tema terang" else "Ganti ke tema gelap"
            )

            // Only raises the flag. Showing the help content is up to whatever observes showHelp.
            CustomIconButton(
                imageVector = Icons.AutoMirrored.Filled.HelpOutline,
                contentDescription = "Bantuan",
                onClick = { showHelp.value = true },
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                tooltip = "Buka Halaman Bantuan Aplikasi"
            )

            // Clears every stored session field, including the remembered credentials and the
            // remember-me flag, so the login screen has nothing to prefill. Tabs are reset before
            // navigating, and replaceAll drops the back stack, so Back cannot return to this
            // screen.
            CustomIconButton(
                imageVector = Icons.AutoMirrored.Filled.Logout,
                contentDescription = "Logout",
                onClick = {
                    sessionManager.setUserId(null)
                    sessionManager.setUserName(null)
                    sessionManager.setLevel(null)
                    sessionManager.setKeikoToken(null)
                    sessionManager.setRememberedUserName(null)
                    sessionManager.setRememberedPassword(null)
                    sessionManager.setRememberMeUser(false)
                    sessionManager.setCurrentHakAkses(null)
                    DocTabs.reset() // Keamanan: Sapu bersih tab di layar Login
                    navigator.replaceAll(LoginScreen(sessionManager.getId()))
                },
                tint = MaterialTheme.colorScheme.error,
                tooltip = "Keluar dari sesi pengguna saat ini"
            )
        }
    }

}
