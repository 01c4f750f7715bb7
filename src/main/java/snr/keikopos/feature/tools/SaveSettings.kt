/*
 * Copies the values edited on the settings screen into the session manager and into several
 * separate setting stores, then reports the outcome as a toast. Before anything is written, it
 * runs two checks: a local server mode must answer a connection test, and a changed terminal ID
 * must not belong to another device. Either failure shows a toast and returns with nothing stored.
 * After the bulk copy, it handles switching the operation mode and stores the terminal ID last.
 * The shared isSaving flag is raised for the whole run and lowered on every exit.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.PrefixNomorSetting
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.unformatNumber
import snr.keikopos.models.ReceiptFormat
import snr.keikopos.services.ModeKoneksi
import snr.keikopos.services.ServerManager
import snr.keikopos.services.TerminalIdPerangkat
import snr.keikopos.shared.hpp.MetodeHpp
import snr.keikopos.shared.repository.AksiLog
import snr.keikopos.shared.repository.AppErrorLog

internal suspend fun saveSettings(
    settingScreen: SettingScreen,
    scope: CoroutineScope,
    isSaving: MutableState<Boolean>,
    operationMode: MutableState<String>,
    localServerIp: MutableState<String>,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
    terminalId: MutableState<String>,
    terminalIdError: MutableState<String?>,
    lokasi: MutableState<String>,
    multiLokasi: MutableState<Boolean>,
    themeOption: MutableState<String>,
    styleVariant: MutableState<String>,
    layoutMode: MutableState<String>,

    barcodePrinterName: MutableState<String>,
    printerName: MutableState<String>,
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
    flexiblePrice: MutableState<Boolean>,
    wajibSalesOrder: MutableState<Boolean>,
    multiSelect: MutableState<Boolean>,
    tampilkanStokPencarian: MutableState<Boolean>,
    hppMetode: MutableState<String>,
    stokAwalStatus: MutableState<String>,
    peringatanPiutang: MutableState<Boolean>,
    autoQty: MutableState<Boolean>,
    autoSatuan: MutableState<Boolean>,
    autoDisc: MutableState<Boolean>,
    bukaMalam: MutableState<Boolean>,
    pointKonversi: MutableState<String>,
    prefixCustomer: MutableState<String>,
    prefixSupplier: MutableState<String>,
    voidSupervisorLimit: MutableState<String>,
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

    supportCashDrawer: MutableState<Boolean>,
    cashDrawerOpenWithoutPrint: MutableState<Boolean>,
    supportPoleDisplay: MutableState<Boolean>,
    poleDisplayComPort: MutableState<String>,
    email: MutableState<String>,
    cloudServerUrl: MutableState<String>,
    deviceId: MutableState<String>,
    pulsaUpsell: MutableState<String>,
    postpaidUpsell: MutableState<String>,
    plnUpsell: MutableState<String>,
    etollUpsell: MutableState<String>,
    dataUpsell: MutableState<String>,
    gameUpsell: MutableState<String>,
    voucherUpsell: MutableState<String>,
    pgnUpsell: MutableState<String>,
    emeteraiUpsell: MutableState<String>,
    otherUpsell: MutableState<String>
) {
    // Raised before the checks, so it is already true during the connection wait; the finally
    // block lowers it again even on the early returns below.
    isSaving.value = true
    try {
        val mode = operationMode.value

        // Local server modes must reach the server before anything is saved
        if (ModeKoneksi.memakaiServerLokal(mode)) {
            // Only this mode-dependent branch reads the IP; a blank or whitespace-only value stops
            // the save before any connection attempt.
            val ip = localServerIp.value
            if (ip.isBlank()) {
                showToast(scope, toastLevel, snackbarHostState,
                    message = "IP Server Lokal tidak boleh kosong untuk mode LOCAL_LAN",
                    level = ToastLevel.Danger
                )
                return
            }
            val url = "http://$ip:8080"
            // On the PC that is itself the server, its server runs before it is checked.
            ServerManager.mulaiBilaServerLokal(mode)
            showToast(scope, toastLevel, snackbarHostState,
                message = "Mengecek koneksi ke $url...",
                level = ToastLevel.Info
            )
            // The result is null if the check runs past 5000 ms, and that null becomes false. A
            // slow server is therefore treated the same as a refused connection.
            val connected = withTimeoutOrNull(5000.milliseconds) {
                checkConnection(url)
            } ?: false

            if (!connected) {
                showToast(scope, toastLevel, snackbarHostState,
                    message = "Gagal terhubung ke $url. Pengaturan tidak disimpan.",
                    level = ToastLevel.Danger
                )
                return
            }
        }

        // Both sides are trimmed so that whitespace alone never counts as a change; " T01 "
        // against "T01" skips the uniqueness lookup entirely.
        val newTerminalId = terminalId.value.trim()
        val oldTerminalId = settingScreen.sessionManager.terminalId.trim()

        // A changed terminal ID must not already belong to another device
        if (newTerminalId != oldTerminalId) {

            val deviceRepo = RepositoryHelper.boundedDeviceRepository

            val existingDevice = deviceRepo.getByTerminalId(newTerminalId)
            // A missing record means the ID is free. A record whose deviceId matches this
            // session's device is also accepted, so a device may keep or reclaim its own ID.
            if (existingDevice != null && existingDevice.deviceId != settingScreen.sessionManager.deviceId) {
                // When the other device has no name, the text "lain" is used so that the message
                // still reads as a sentence.
                val existingName = existingDevice.deviceName ?: "lain"
                terminalIdError.value =
                    "Terminal ID '$newTerminalId' sudah digunakan oleh perangkat '$existingName'"
                showToast(scope, toastLevel, snackbarHostState,
                    message = terminalIdError.value!!,
                    level = ToastLevel.Danger
                )
                return
            }
        }
        // Reaching this point means the ID passed, so any error left over from an earlier attempt
        // is cleared before saving.
        terminalIdError.value = null
        with(settingScreen.sessionManager) {
            this.lokasi = lokasi.value
            this.multiLokasi = multiLokasi.value
            this.themeOption = themeOption.value
            this.styleVariant = styleVariant.value
            this.layoutMode = layoutMode.value
            this.barcodePrinterName = barcodePrinterName.value
            this.printerName = printerName.value
            this.printerWidth = printerWidth.value
            this.printerSupportAutocut = printerAutocut.value
            this.barcodePrinterWidth = barcodePrinterWidth.value
            this.fakturPrinterName = fakturPrinterName.value
            this.fakturCpl = fakturCpl.value
            this.notaTitipPrinter = notaTitipPrinter.value
            this.pph23Rate = pph23Rate.value
            this.manualPrice = manualPrice.value
            this.sellBelowLowest = sellBelowLowest.value
            this.jualStokKosong = jualStokKosong.value
            this.flexiblePrice = flexiblePrice.value
            this.wajibSalesOrder = wajibSalesOrder.value
            this.multiSelect = multiSelect.value
            this.tampilkanStokPencarian = tampilkanStokPencarian.value
            // The stored code text is turned into the MetodeHpp value. That value is also saved
            // through MetodeHppSetting, which is a store separate from the session.
            this.hppMetode = MetodeHpp.dariKode(hppMetode.value)
            snr.keikopos.data.MetodeHppSetting.simpan(this.hppMetode)
            this.stokAwalStatus = stokAwalStatus.value
            this.peringatanPiutang = peringatanPiutang.value
            this.autoQty = autoQty.value
            this.autoSatuan = autoSatuan.value
            this.autoDisc = autoDisc.value
            this.bukaMalam = bukaMalam.value
            // Any text that is still not a number after unformatNumber, including an empty field,
            // is saved as 0.0 instead of failing the save.
            this.pointKonversi = pointKonversi.value.unformatNumber().toDoubleOrNull() ?: 0.0




            // The number prefixes go to PrefixNomorSetting rather than to the session manager, and
            // nothing here checks whether those saves succeeded.
            PrefixNomorSetting.simpanCustomerAsync(prefixCustomer.value)
            PrefixNomorSetting.simpanSupplierAsync(prefixSupplier.value)

            this.voidSupervisorLimit = voidSupervisorLimit.value.unformatNumber().toDoubleOrNull() ?: 0.0

            // valueOf throws on any name that is not an enum constant, including an empty string,
            // so an unknown format falls back to POS.
            val formatEnum = try {
                ReceiptFormat.valueOf(printerFormat.value)
            } catch (e: Exception) {
                ReceiptFormat.POS
            }
            this.printerFormat = formatEnum

            // Each integer field below gets its fixed fallback when the text does not parse. For
            // example, mediumCpl "" or "abc" becomes 84, while "90" stays 90.
            val appSet = AppSettingService()
            appSet.mediumCpl = mediumCpl.value.toIntOrNull() ?: 84
            appSet.mediumLenNama = mediumLenNama.value.toIntOrNull() ?: 30
            appSet.mediumIpp = mediumIpp.value.toIntOrNull() ?: 10
            appSet.posLf = posLf.value.toIntOrNull() ?: 1
            appSet.mediumLf = mediumLf.value.toIntOrNull() ?: 1
            appSet.wartelCpl = wartelCpl.value.toIntOrNull() ?: 42
            appSet.wartelLenNama = wartelLenNama.value.toIntOrNull() ?: 18
            appSet.wartelIpp = wartelIpp.value.toIntOrNull() ?: 15
            appSet.wartelLf = wartelLf.value.toIntOrNull() ?: 1
            appSet.kitchenLf = kitchenLf.value.toIntOrNull() ?: 1
            appSet.etiketLf = etiketLf.value.toIntOrNull() ?: 2
            appSet.promoText = promoText.value
            appSet.kreditNotaTitle = kreditNotaTitle.value
            appSet.kitchenPrinterName = kitchenPrinterName.value
            // The PPN flag and type are stored as raw strings under these keys, without
            // validation.
            appSet.setItem("ppn_flag", usePpn.value)
            appSet.setItem("tipe_ppn", tipePpn.value)

            this.supportCashDrawer = supportCashDrawer.value
            this.cashDrawerOpenWithoutPrint = cashDrawerOpenWithoutPrint.value
            this.supportPoleDisplay = supportPoleDisplay.value
            this.poleDisplayComPort = poleDisplayComPort.value
            this.muEmail = email.value

            // The old mode must be read before the assignment below, because both the change log
            // and the server shutdown test compare it with the new mode.
            val oldMode = this.operationMode
            val newMode = operationMode.value
            this.operationMode = newMode


            // An entry is recorded only when the mode actually changes, and AksiLog.mode is set to
            // the new mode before catat runs.
            if (oldMode != newMode) {
                AksiLog.mode = newMode
                AksiLog.catat(
                    "ganti_mode",
                    entity = "Session",
                    detail = oldMode,
                    detailBaru = newMode
                )
            }

            // Leaving a local server mode shuts the embedded server down
            if (ModeKoneksi.memakaiServerLokal(oldMode) &&
                !ModeKoneksi.memakaiServerLokal(newMode)) {
                // The server is stopped and the user is told right away. The release step is
                // launched in the scope and is not awaited, so this save can finish before the
                // release does.
                ServerManager.stopServer()
                showToast(scope, toastLevel, snackbarHostState,
                    message = "Server lokal dihentikan dan layanannya dicabut (mode = $newMode)",
                    level = ToastLevel.Info
                )
                scope.launch { releaseServerOnIo() }
            }
            // Choosing the local server mode starts the embedded server on this PC
            ServerManager.mulaiBilaServerLokal()

            // These connection values are in place before resetSwitcher runs, so the reset sees
            // the new mode, IP, URL and device ID.
            this.localServerIp = localServerIp.value
            this.cloudServerUrl = cloudServerUrl.value
            this.deviceId = deviceId.value

            RepositoryHelper.resetSwitcher()


            // The upsell amounts are stored as unformatted strings and are not parsed to numbers,
            // so non-numeric text passes through as is.
            this.pulsaUpsell = pulsaUpsell.value.unformatNumber()
            this.postpaidUpsell = postpaidUpsell.value.unformatNumber()
            this.plnUpsell = plnUpsell.value.unformatNumber()
            this.etollUpsell = etollUpsell.value.unformatNumber()
            this.dataUpsell = dataUpsell.value.unformatNumber()
            this.gameUpsell = gameUpsell.value.unformatNumber()
            this.voucherUpsell = voucherUpsell.value.unformatNumber()
            this.pgnUpsell = pgnUpsell.value.unformatNumber()
            this.emeteraiUpsell = emeteraiUpsell.value.unformatNumber()
            this.otherUpsell = otherUpsell.value.unformatNumber()
        }
        // This flag stays true when the ID was not changed, so in that case the plain success
        // message is shown.
        var simpanTerminalIdOk = true
        // The comparison is against the session's current terminal ID, because the block above
        // never assigns terminalId; storing the ID is the final write.
        if (newTerminalId != settingScreen.sessionManager.terminalId.trim()) {
            // A failure while storing the ID does not undo the settings already saved. It is
            // printed, reported to AppErrorLog under the area PENGATURAN with the exception class
            // name as the code, and turned into false.
            simpanTerminalIdOk = runCatching {
                TerminalIdPerangkat.simpan(newTerminalId)
            }.getOrElse { ex ->
                println("[SettingScreen] Gagal menyimpan Terminal ID '$newTerminalId': ${ex.message}")
                AppErrorLog.lapor(
                    area = "PENGATURAN",
                    screen = "TerminalIdPerangkat",
                    message = "Gagal menyimpan Terminal ID '$newTerminalId': ${ex.message}",
                    errorCode = ex::class.simpleName
                )
                false
            }
        }

        if (simpanTerminalIdOk) {
            showToast(scope, toastLevel, snackbarHostState,
                message = "Pengaturan berhasil disimpan.",
                level = ToastLevel.Success
            )
        } else {
            // The partial-success message names the terminal ID still held in the session, so the
            // user can see which ID stayed in effect.
            showToast(scope, toastLevel, snackbarHostState,
                message = "Pengaturan tersimpan, tetapi Terminal ID gagal disimpan " +
                        "ke perangkat ini (tetap '${settingScreen.sessionManager.terminalId}'). " +
                        "Coba simpan lagi saat server lokal/cloud bisa dihubungi.",
                level = ToastLevel.Danger
            )
        }

    } catch (e: Exception) {
        // Any exception thrown by the copying or mode handling ends up here, after some fields may
        // already have been written; the exception message is shown in the toast.
        showToast(scope, toastLevel, snackbarHostState,
            message = "Gagal menyimpan pengaturan: ${e.message}",
            level = ToastLevel.Danger
        )
    } finally {
        // This also runs after the three early returns, so the screen never stays stuck in the
        // saving state.
        isSaving.value = false
    }
}
