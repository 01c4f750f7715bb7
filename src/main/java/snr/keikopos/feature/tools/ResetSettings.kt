/*
 * Checks the selected user's password through the repository and, if it passes, wipes both the
 * session store and the app setting store, reloads the session and copies each post-reset value
 * into the Compose state holders of the settings screen. The caller's UI state comes in as
 * MutableState parameters, and the function writes into them directly instead of returning
 * anything. Results are reported in two ways: a failed login goes to authErrorMessage and leaves
 * the dialog open, while a reset success or failure goes to a snackbar through showToast and
 * closes the dialog. Because it is suspend, it must run inside a coroutine, and scope is passed on
 * to showToast.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.PrefixNomorSetting
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatDecimal
import snr.keikopos.models.UsersModel
import snr.keikopos.shared.repository.UserRepository

/**
 * The caller owns every setting parameter, and this function only assigns their .value, so the
 * screen picks up the new values through Compose state reads. Adding a setting to the screen means
 * adding a parameter here and an assignment below, or that field will keep its pre-reset text
 * after a reset.
 */
internal suspend fun resetSettings(
    userRepository: UserRepository,
    settingScreen: SettingScreen,
    authErrorMessage: MutableState<String?>,
    selectedAuthUser: MutableState<UserEntity?>,
    authPasswordInput: MutableState<String>,
    terminalId: MutableState<String>,
    lokasi: MutableState<String>,
    themeOption: MutableState<String>,
    printerName: MutableState<String>,
    barcodePrinterName: MutableState<String>,
    printerWidth: MutableState<String>,
    printerAutocut: MutableState<Boolean>,
    barcodePrinterWidth: MutableState<String>,
    fakturPrinterName: MutableState<String>,
    fakturCpl: MutableState<String>,
    notaTitipPrinter: MutableState<String>,
    pph23Rate: MutableState<String>,
    manualPrice: MutableState<Boolean>,
    sellBelowLowest: MutableState<Boolean>,
    jualStokKosong: MutableState<String>,
    autoQty: MutableState<Boolean>,
    autoDisc: MutableState<Boolean>,
    bukaMalam: MutableState<Boolean>,
    pointKonversi: MutableState<String>,
    voidSupervisorLimit: MutableState<String>,
    email: MutableState<String>,
    iakPhone: MutableState<String>,
    iakApiKey: MutableState<String>,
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
    multiLokasi: MutableState<Boolean>,
    flexiblePrice: MutableState<Boolean>,
    wajibSalesOrder: MutableState<Boolean>,
    multiSelect: MutableState<Boolean>,
    tampilkanStokPencarian: MutableState<Boolean>,
    peringatanPiutang: MutableState<Boolean>,
    autoSatuan: MutableState<Boolean>,
    supportCashDrawer: MutableState<Boolean>,
    cashDrawerOpenWithoutPrint: MutableState<Boolean>,
    supportPoleDisplay: MutableState<Boolean>,
    styleVariant: MutableState<String>,
    layoutMode: MutableState<String>,
    hppMetode: MutableState<String>,
    stokAwalStatus: MutableState<String>,
    prefixCustomer: MutableState<String>,
    prefixSupplier: MutableState<String>,
    printerFormat: MutableState<String>,
    mediumCpl: MutableState<String>,
    mediumLenNama: MutableState<String>,
    mediumIpp: MutableState<String>,
    posLf: MutableState<String>,
    mediumLf: MutableState<String>,
    wartelCpl: MutableState<String>,
    wartelLenNama: MutableState<String>,
    wartelIpp: MutableState<String>,
    wartelLf: MutableState<String>,
    kitchenLf: MutableState<String>,
    etiketLf: MutableState<String>,
    promoText: MutableState<String>,
    kreditNotaTitle: MutableState<String>,
    kitchenPrinterName: MutableState<String>,
    usePpn: MutableState<String>,
    tipePpn: MutableState<String>,
    poleDisplayComPort: MutableState<String>,
    operationMode: MutableState<String>,
    localServerIp: MutableState<String>,
    cloudServerUrl: MutableState<String>,
    deviceId: MutableState<String>,
    scope: CoroutineScope,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
    showAuthDialog: MutableState<Boolean>
) {
    // Clear any earlier error first, so a message from a previous attempt does not stay visible.
    authErrorMessage.value = null

    try {
        // The safe call turns a missing selected user into a null name, which the check below
        // treats the same as a blank one.
        val currentUser = selectedAuthUser.value?.userName
        // A missing or blank user name skips the repository call and counts as a failed login, so
        // it gets the same error as a wrong password.
        val validatedUser: UsersModel? = if (currentUser.isNullOrBlank()) {
            null
        } else {
            // A non-null UsersModel means the credentials were accepted. The password is passed
            // exactly as typed, with no trimming.
            userRepository.validateUser(currentUser, authPasswordInput.value)
        }

        // Only an accepted login reaches the clearing code, so a wrong password can never wipe any
        // settings.
        if (validatedUser != null) {
            // Password benar, lanjutkan dengan reset pengaturan
            try {
                // If the session clear throws, clearAll and every assignment below are skipped,
                // and the inner catch reports the error.
                settingScreen.sessionManager.clear()
                AppSettingService().clearAll()

                // Reload only after both stores are cleared, so the fields below take the
                // post-reset values instead of the old ones still held in the session.
                settingScreen.sessionManager.refreshLocalData()
                // From here on each field is read from the session after refreshLocalData, so it
                // holds whatever the session reports for a cleared store.
                terminalId.value = settingScreen.sessionManager.terminalId
                lokasi.value = settingScreen.sessionManager.lokasi
                themeOption.value = settingScreen.sessionManager.themeOption
                printerName.value = settingScreen.sessionManager.printerName
                barcodePrinterName.value = settingScreen.sessionManager.barcodePrinterName
                printerWidth.value = settingScreen.sessionManager.printerWidth
                // The state name and the session property differ here: printerAutocut is filled
                // from printerSupportAutocut.
                printerAutocut.value = settingScreen.sessionManager.printerSupportAutocut
                barcodePrinterWidth.value = settingScreen.sessionManager.barcodePrinterWidth
                fakturPrinterName.value = settingScreen.sessionManager.fakturPrinterName
                fakturCpl.value = settingScreen.sessionManager.fakturCpl
                notaTitipPrinter.value = settingScreen.sessionManager.notaTitipPrinter
                pph23Rate.value = settingScreen.sessionManager.pph23Rate
                manualPrice.value = settingScreen.sessionManager.manualPrice
                sellBelowLowest.value = settingScreen.sessionManager.sellBelowLowest
                jualStokKosong.value = settingScreen.sessionManager.jualStokKosong
                autoQty.value = settingScreen.sessionManager.autoQty
                autoDisc.value = settingScreen.sessionManager.autoDisc
                bukaMalam.value = settingScreen.sessionManager.bukaMalam
                // Numeric settings are turned into text with formatDecimal so the text fields can
                // hold them.
                pointKonversi.value = formatDecimal(settingScreen.sessionManager.pointKonversi)
                // If the session value cannot be formatted and formatDecimal throws, the fields
                // after this line keep their old values, but those already assigned above stay
                // updated.
                voidSupervisorLimit.value = formatDecimal(settingScreen.sessionManager.voidSupervisorLimit)
                // A null email, IAK phone or API key becomes an empty string, so these text fields
                // never hold null.
                email.value = settingScreen.sessionManager.muEmail ?: ""
                iakPhone.value = settingScreen.sessionManager.iakPhone ?: ""
                iakApiKey.value = settingScreen.sessionManager.iakApiKey ?: ""
                // The upsell values are copied as they come, without a null fallback, unlike the
                // email and IAK fields just above.
                pulsaUpsell.value = settingScreen.sessionManager.pulsaUpsell
                postpaidUpsell.value = settingScreen.sessionManager.postpaidUpsell
                plnUpsell.value = settingScreen.sessionManager.plnUpsell
                etollUpsell.value = settingScreen.sessionManager.etollUpsell
                dataUpsell.value = settingScreen.sessionManager.dataUpsell
                gameUpsell.value = settingScreen.sessionManager.gameUpsell
                voucherUpsell.value = settingScreen.sessionManager.voucherUpsell
                pgnUpsell.value = settingScreen.sessionManager.pgnUpsell
                emeteraiUpsell.value = settingScreen.sessionManager.emeteraiUpsell
                otherUpsell.value = settingScreen.sessionManager.otherUpsell
                // The rest of what saving writes, so a save after the reset writes no old value back.
                val appSet = AppSettingService()
                multiLokasi.value = settingScreen.sessionManager.multiLokasi
                flexiblePrice.value = settingScreen.sessionManager.flexiblePrice
                wajibSalesOrder.value = settingScreen.sessionManager.wajibSalesOrder
                multiSelect.value = settingScreen.sessionManager.multiSelect
                tampilkanStokPencarian.value = settingScreen.sessionManager.tampilkanStokPencarian
                peringatanPiutang.value = settingScreen.sessionManager.peringatanPiutang
                autoSatuan.value = settingScreen.sessionManager.autoSatuan
                supportCashDrawer.value = settingScreen.sessionManager.supportCashDrawer
                cashDrawerOpenWithoutPrint.value = settingScreen.sessionManager.cashDrawerOpenWithoutPrint
                supportPoleDisplay.value = settingScreen.sessionManager.supportPoleDisplay
                // A null style variant, stock status or cloud URL becomes an empty string, so
                // these fields never hold null.
                styleVariant.value = settingScreen.sessionManager.styleVariant.orEmpty()
                layoutMode.value = settingScreen.sessionManager.layoutMode
                // Only the kode of the HPP method object is stored, because the field holds text
                // and not the object.
                hppMetode.value = settingScreen.sessionManager.hppMetode.kode
                stokAwalStatus.value = settingScreen.sessionManager.stokAwalStatus.orEmpty()
                // The number prefixes are loaded through PrefixNomorSetting and not through the
                // session manager, so they follow whatever that loader returns after both stores
                // are cleared.
                prefixCustomer.value = PrefixNomorSetting.muatCustomerAman()
                prefixSupplier.value = PrefixNomorSetting.muatSupplierAman()
                // The field keeps only the name of the printer format, the same text form the
                // other string fields use.
                printerFormat.value = settingScreen.sessionManager.printerFormat.name
                // These layout numbers are turned into text with plain toString rather than
                // formatDecimal, so they show in their raw form.
                mediumCpl.value = appSet.mediumCpl.toString()
                mediumLenNama.value = appSet.mediumLenNama.toString()
                mediumIpp.value = appSet.mediumIpp.toString()
                posLf.value = appSet.posLf.toString()
                mediumLf.value = appSet.mediumLf.toString()
                wartelCpl.value = appSet.wartelCpl.toString()
                wartelLenNama.value = appSet.wartelLenNama.toString()
                wartelIpp.value = appSet.wartelIpp.toString()
                wartelLf.value = appSet.wartelLf.toString()
                kitchenLf.value = appSet.kitchenLf.toString()
                etiketLf.value = appSet.etiketLf.toString()
                // The promo text, credit note title and kitchen printer name are read as they are
                // from the setting store, with no empty fallback.
                promoText.value = appSet.promoText
                kreditNotaTitle.value = appSet.kreditNotaTitle
                kitchenPrinterName.value = appSet.kitchenPrinterName
                // The PPN flag and type are read by raw key through getItem, and a missing key
                // gives null, which becomes an empty string.
                usePpn.value = appSet.getItem("ppn_flag").orEmpty()
                tipePpn.value = appSet.getItem("tipe_ppn").orEmpty()
                // The pole display port, the operation mode and the server and device fields are
                // read back from the session like the fields above.
                poleDisplayComPort.value = settingScreen.sessionManager.poleDisplayComPort
                operationMode.value = settingScreen.sessionManager.operationMode
                localServerIp.value = settingScreen.sessionManager.localServerIp
                cloudServerUrl.value = settingScreen.sessionManager.cloudServerUrl.orEmpty()
                deviceId.value = settingScreen.sessionManager.deviceId

                // The success toast is shown only after every assignment above has finished
                // without an exception.
                showToast(
                    scope,
                    toastLevel,
                    snackbarHostState,
                    "Pengaturan telah di-reset dan data lokal dihapus.",
                    ToastLevel.Success
                )
            } catch (ex: Exception) {
                // Reset errors go to a toast, not to authErrorMessage, because the dialog is about
                // to close and would hide that message.
                showToast(
                    scope,
                    toastLevel,
                    snackbarHostState,
                    "Gagal mereset pengaturan: ${ex.message}",
                    ToastLevel.Danger
                )
            }
            // The dialog closes once the password is accepted, whether the reset succeeded or not.
            // Only a failed login keeps it open with an error.
            showAuthDialog.value = false
        } else {
            // After a failed login the dialog stays open and the typed password is left as it is,
            // so the user can correct it and try again.
            authErrorMessage.value = "Autentikasi gagal: pengguna atau password salah"
        }
    } catch (e: Exception) {
        // This catch only sees errors from validateUser, because failures during the reset are
        // caught by the inner block.
        authErrorMessage.value = "Terjadi error saat autentikasi: ${e.message}"
    }
}
