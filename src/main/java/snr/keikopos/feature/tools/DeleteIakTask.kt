/*
 * Blanks the IAK phone, API key and upsell values in both the screen states and the session
 * manager, then tombstones the stored configuration; the saving flag brackets the whole step and
 * the status state reports the outcome.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import snr.keikopos.feature.ppob.PengaturanIak

/** Clears the IAK credentials and upsell settings, then tombstones the IAK configuration. */
internal suspend fun deleteIakTask(
    settingScreen: SettingScreen,
    isIAKSavingState: MutableState<Boolean>,
    iakPhoneState: MutableState<String>,
    iakApiKeyState: MutableState<String>,
    iakStatusMsgState: MutableState<String>,
    vararg upsellStates: MutableState<String>,
) {
    // Raised before any work; finally lowers it even when tombstone() throws.
    isIAKSavingState.value = true
    try {
        iakPhoneState.value = ""
        iakApiKeyState.value = ""
        // Only the states passed in are blanked, possibly none; the session fields below are
        // cleared regardless.
        upsellStates.forEach { it.value = "" }
        settingScreen.sessionManager.apply {
            iakPhone = null
            iakApiKey = null
            pulsaUpsell = ""
            postpaidUpsell = ""
            plnUpsell = ""
            etollUpsell = ""
            dataUpsell = ""
            gameUpsell = ""
            voucherUpsell = ""
            pgnUpsell = ""
            emeteraiUpsell = ""
            otherUpsell = ""
        }
        // Runs after local clearing, so a failure here leaves local values already empty.
        PengaturanIak.tombstone()
        iakStatusMsgState.value = "IAK berhasil dihapus."
    } catch (e: Exception) {
        iakStatusMsgState.value = "Gagal menghapus IAK: ${e.message}"
    } finally {
        isIAKSavingState.value = false
    }
}
