/*
 * Chooses a server base URL from the operation mode, probes it with checkConnection under a
 * five-second limit, and reports each stage as a toast through the shared scope, toast level state
 * and snackbar host.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import snr.keikopos.global.ToastLevel
import snr.keikopos.services.BaseUrl
import kotlin.time.Duration.Companion.milliseconds

internal suspend fun koneksiConnectionTest(
    operationModeState: MutableState<String>,
    localServerIpState: MutableState<String>,
    scope: CoroutineScope,
    toastLevelState: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState
) {
    try {
        val baseUrl = when (operationModeState.value) {
            "LOCAL_LAN" -> "http://${localServerIpState.value}:8080"
            "CLOUD_VPS" -> BaseUrl.BASE_URL
            else -> ""
        }
        // An empty IP in LOCAL_LAN still yields a non-blank URL and is probed.
        if (baseUrl.isBlank()) {
            showToast(
                scope,
                toastLevelState,
                snackbarHostState,
                "Mode STAND_ALONE tidak memerlukan koneksi server",
                ToastLevel.Info
            )
            return
        }
        showToast(scope, toastLevelState, snackbarHostState, "Mencoba koneksi ke $baseUrl...", ToastLevel.Info)
        // A timeout counts as not connected.
        val connected = withTimeoutOrNull(5000.milliseconds) { checkConnection(baseUrl) } ?: false
        if (connected) {
            showToast(scope, toastLevelState, snackbarHostState, "Koneksi OK", ToastLevel.Success)
        } else {
            showToast(
                scope,
                toastLevelState,
                snackbarHostState,
                "Gagal terhubung ke $baseUrl",
                ToastLevel.Danger
            )
        }
    } catch (e: Exception) {
        // Exceptions from URL building, probing or the toasts end here as a danger toast.
        showToast(scope, toastLevelState, snackbarHostState, "Koneksi Gagal: ${e.message}", ToastLevel.Danger)
    }
}
