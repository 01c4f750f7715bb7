/*
 * Stores the OCR key, model and providers in the session manager, then sends them with the custom
 * base URL to the server through an OcrClient. The result becomes a message in the server message
 * state, which is also shown as a toast. The saving flag is raised first and lowered in finally on
 * every path.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.feature.transaksi.pembelian.ocr.OcrClient
import snr.keikopos.global.ToastLevel
import snr.keikopos.services.BaseUrl

internal suspend fun ocrConfigSave(
    settingScreen: SettingScreen,
    ocrApiKeyState: MutableState<String>,
    ocrModelState: MutableState<String>,
    ocrProvidersState: MutableState<String>,
    ocrBaseUrlState: MutableState<String>,
    ocrServerMsgState: MutableState<String>,
    scope: CoroutineScope,
    toastLevelState: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
    isOcrServerSavingState: MutableState<Boolean>
) {
    isOcrServerSavingState.value = true
    // Saved locally before the server call, so these values stay even if the upload fails; the
    // custom base URL is only sent to the server.
    settingScreen.sessionManager.apply {
        ocrApiKey = ocrApiKeyState.value
        ocrModel = ocrModelState.value
        ocrProviders = ocrProvidersState.value
    }
    // A null muEmail is passed as an empty string.
    val client = OcrClient(rootUrl = BaseUrl.ROOT_URL, muEmail = settingScreen.sessionManager.muEmail ?: "")
    try {
        // A false result is reported as a connection problem; a thrown exception goes to the catch
        // below.
        val ok = client.saveConfigToServer(
            apiKey = ocrApiKeyState.value,
            model = ocrModelState.value,
            providers = ocrProvidersState.value,
            customBaseUrl = ocrBaseUrlState.value
        )
        client.close()
        run {
            // The message is set first so the toast shows the same text.
            ocrServerMsgState.value = if (ok) {
                "Config AI disimpan ke server. Device lain di tenant ini bisa pakai."
            } else "Gagal menyimpan ke server. Periksa koneksi."
            showToast(
                scope,
                toastLevelState,
                snackbarHostState,
                ocrServerMsgState.value,
                if (ok) ToastLevel.Success else ToastLevel.Danger
            )
        }
    } catch (e: Exception) {
        // The client is closed on this path too.
        client.close()
        ocrServerMsgState.value = "Gagal: ${e.message}"
        showToast(scope, toastLevelState, snackbarHostState, ocrServerMsgState.value, ToastLevel.Danger)
    } finally {
        isOcrServerSavingState.value = false
    }
}
