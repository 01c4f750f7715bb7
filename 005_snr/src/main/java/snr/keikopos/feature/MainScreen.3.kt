package snr.keikopos.feature

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.screen.Screen
import sollero.composeapp.generated.resources.QRIS
import sollero.composeapp.generated.resources.Res
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.help.HelpRequest
import snr.keikopos.feature.help.HelpScreen
import snr.keikopos.theme.isianTegas

class MainScreen : Screen {
    // Starts a license check unless one is already running; without an email the warning is hidden.
    private fun checkLicenseExpiry(
        scope: CoroutineScope,
        sessionManager: SessionManager,
        snackbarHostState: SnackbarHostState,
        licenseCekBerjalan: MutableState<Boolean>,
        showLicenseExpiryWarning: MutableState<Boolean>,
        licenseExpiryDays: MutableIntState
    ) {
        if (licenseCekBerjalan.value) return

        // Copying into a local lets the null check smart-cast it to String. The launched coroutine
        // also gets the same value that was checked.
        val email = sessionManager.muEmail
        // The flag is never set here, so a later call with an email still starts a check.
        if (email.isNullOrBlank()) {
            showLicenseExpiryWarning.value = false
            return
        }

        // The flag is set before launching, so a second call in the same frame already returns at
        // the guard. It is handed to the coroutine along with the other state.
        licenseCekBerjalan.value = true
        scope.launch {
            licenseCheckCoroutine(
                email = email,
                sessionManager = sessionManager,
                snackbarHostState = snackbarHostState,
                showLicenseExpiryWarning = showLicenseExpiryWarning,
                licenseExpiryDays = licenseExpiryDays,
                licenseCekBerjalan = licenseCekBerjalan
            )
        }
    }

    @Composable
    private fun licenseExpiryContent(licenseExpiryDays: MutableIntState) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Reading intValue during composition subscribes this text, so it recomposes when the
            // day count changes.
            Text(
                text = "Masa aktif aplikasi Anda tersisa ${licenseExpiryDays.intValue} hari lagi.",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                text = "Silakan segera transfer ke rekening berikut untuk perpanjangan:",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )

            Surface(
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.isianTegas(),
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text("BCA (Bank Central Asia)", fontWeight = FontWeight.Bold, fontSize = 18.sp)
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        "0000-000-000",
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text("a.n. NAMA PEMILIK REKENING")
                }
            }

            Text(
                text = "Atau scan QRIS:",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                // painterResource is composable, so it has to be called here in the composable
                // body rather than in a callback.
                val qrisPainter = painterResource(Res.drawable.QRIS)
                Image(
                    painter = qrisPainter,
                    contentDescription = "QRIS Payment",
                    modifier = Modifier.size(150.dp).clip(RoundedCornerShape(8.dp))
                )
            }
        }
    }

    @Composable
    private fun ColumnScope.helpContent(
        topikBantuan: String,
        showHelp: MutableState<Boolean>,
    ) {
        HelpScreen(
            onBack = remember {
                {
                    showHelp.value = false
                    HelpRequest.tutup()
                }
            },
            topik = topikBantuan
        )
    }
}
