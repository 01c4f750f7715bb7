package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.feature.transaksi.pembelian.ocr.OcrClient
import snr.keikopos.global.ToastLevel
import snr.keikopos.services.BaseUrl

/**
 * Stores the OCR settings in the session, then pushes them to the server. The saving flag is
 * cleared on every exit path.
 */
private suspend fun ocrConfigSave(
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
    // The session is updated before the server call, so the local settings persist even if the
    // server save fails.
    settingScreen.sessionManager.apply {
        ocrApiKey = SettingScreen.run { ocrApiKeyState.value }
        ocrModel = SettingScreen.run { ocrModelState.value }
        ocrProviders = SettingScreen.run { ocrProvidersState.value }
    }
    // A missing muEmail is sent as an empty string.
    val client = OcrClient(rootUrl = BaseUrl.ROOT_URL, muEmail = settingScreen.sessionManager.muEmail ?: "")
    try {
        // The custom base URL is only sent to the server and is not kept in the session.
        val ok = client.saveConfigToServer(
            apiKey = SettingScreen.run { ocrApiKeyState.value },
            model = SettingScreen.run { ocrModelState.value },
            providers = SettingScreen.run { ocrProvidersState.value },
            customBaseUrl = SettingScreen.run { ocrBaseUrlState.value }
        )
        client.close()
        SettingScreen.run {
            // The message is stored in state first so the toast and the on-screen text match.
            ocrServerMsgState.value = if (ok) {
                "Config AI disimpan ke server. Device lain di tenant ini bisa pakai."
            } else "Gagal menyimpan ke server. Periksa koneksi."
            scope.showToast(
                toastLevelState,
                snackbarHostState,
                ocrServerMsgState.value,
                if (ok) ToastLevel.Success else ToastLevel.Danger
            )
        }
    } catch (e: Exception) {
        // Closed here as well because the exception skips the close in the try block.
        client.close()
        SettingScreen.run {
            ocrServerMsgState.value = "Gagal: ${e.message}"
            scope.showToast(toastLevelState, snackbarHostState, ocrServerMsgState.value, ToastLevel.Danger)
        }
    } finally {
        SettingScreen.run { isOcrServerSavingState.value = false }
    }
}
