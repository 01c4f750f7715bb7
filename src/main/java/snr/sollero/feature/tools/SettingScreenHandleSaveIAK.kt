/*
 * Saves the IAK and OCR settings from the settings form in a coroutine launched on the given
 * scope. It copies each field into sessionManager and turns the upsell amounts into decimal text.
 * It then builds PengaturanIak from that session and saves it, so every session write must happen
 * before dariSesi reads them. The MutableState holders are shared with the screen: isIAKSaving is
 * true while the work runs, and iakStatusMsg receives the result text.
 */
package snr.sollero.feature.tools

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.feature.ppob.PengaturanIak
import snr.keikopos.feature.tools.SettingScreen
import snr.keikopos.global.unformatNumber

internal fun SettingScreen.handleSaveIAK(
    scope: CoroutineScope,
    isIAKSaving: MutableState<Boolean>,
    iakPhone: MutableState<String>,
    iakApiKey: MutableState<String>,
    ocrApiKey: MutableState<String>,
    ocrModel: MutableState<String>,
    ocrProviders: MutableState<String>,
    ocrBaseUrl: MutableState<String>,
    pulsaUpsell: MutableState<String>,
    postpaidUpsell: MutableState<String>,
    plnUpsell: MutableState<String>,
    etollUpsell: MutableState<String>,
    dataUpsell: MutableState<String>,
    gameUpsell: MutableState<String>,
    voucherUpsell: MutableState<String>,
    pgnUpsell: MutableState<String>,
    emeteraiUpsell: MutableState<String>,
    otherUpsell: MutableState<String>,
    iakStatusMsg: MutableState<String>
) {
    scope.launch {
        // The flag is set inside the coroutine, so it turns true only once the launched block
        // starts running.
        isIAKSaving.value = true
        try {
            // These six values are stored exactly as typed, with no trimming or validation.
            sessionManager.iakPhone = iakPhone.value
            sessionManager.iakApiKey = iakApiKey.value
            sessionManager.ocrApiKey = ocrApiKey.value
            sessionManager.ocrModel = ocrModel.value
            sessionManager.ocrProviders = ocrProviders.value
            sessionManager.ocrBaseUrl = ocrBaseUrl.value

            // Prefer the entered number, then the stored number, else keep the stored text as is
            sessionManager.pulsaUpsell = (pulsaUpsell.value.unformatNumber().toDoubleOrNull() ?: sessionManager.pulsaUpsell?.toDoubleOrNull())?.toString() ?: sessionManager.pulsaUpsell
            // Worked case: if the entry does not parse and the stored text is "1500", the saved
            // value becomes "1500.0", because Double.toString adds a fraction. If neither parses,
            // the stored text, possibly null, is written back unchanged.
            sessionManager.postpaidUpsell = (postpaidUpsell.value.unformatNumber().toDoubleOrNull() ?: sessionManager.postpaidUpsell?.toDoubleOrNull())?.toString() ?: sessionManager.postpaidUpsell
            sessionManager.plnUpsell = (plnUpsell.value.unformatNumber().toDoubleOrNull() ?: sessionManager.plnUpsell?.toDoubleOrNull())?.toString() ?: sessionManager.plnUpsell
            sessionManager.etollUpsell = (etollUpsell.value.unformatNumber().toDoubleOrNull() ?: sessionManager.etollUpsell?.toDoubleOrNull())?.toString() ?: sessionManager.etollUpsell
            sessionManager.dataUpsell = (dataUpsell.value.unformatNumber().toDoubleOrNull() ?: sessionManager.dataUpsell?.toDoubleOrNull())?.toString() ?: sessionManager.dataUpsell
            sessionManager.gameUpsell = (gameUpsell.value.unformatNumber().toDoubleOrNull() ?: sessionManager.gameUpsell?.toDoubleOrNull())?.toString() ?: sessionManager.gameUpsell
            sessionManager.voucherUpsell = (voucherUpsell.value.unformatNumber().toDoubleOrNull() ?: sessionManager.voucherUpsell?.toDoubleOrNull())?.toString() ?: sessionManager.voucherUpsell
            sessionManager.pgnUpsell = (pgnUpsell.value.unformatNumber().toDoubleOrNull() ?: sessionManager.pgnUpsell?.toDoubleOrNull())?.toString() ?: sessionManager.pgnUpsell
            sessionManager.emeteraiUpsell = (emeteraiUpsell.value.unformatNumber().toDoubleOrNull() ?: sessionManager.emeteraiUpsell?.toDoubleOrNull())?.toString() ?: sessionManager.emeteraiUpsell
            sessionManager.otherUpsell = (otherUpsell.value.unformatNumber().toDoubleOrNull() ?: sessionManager.otherUpsell?.toDoubleOrNull())?.toString() ?: sessionManager.otherUpsell

            // If this save or any session write above throws, control goes to the catch, but
            // fields already written to sessionManager stay written.
            PengaturanIak.dariSesi(sessionManager).simpan()
            iakStatusMsg.value = "IAK berhasil disimpan."
        } catch (e: Exception) {
            iakStatusMsg.value = "Gagal menyimpan IAK: ${e.message}"
        } finally {
            // This runs after success, failure or cancellation, so the flag never stays true once
            // the block ends.
            isIAKSaving.value = false
        }
    }
}
