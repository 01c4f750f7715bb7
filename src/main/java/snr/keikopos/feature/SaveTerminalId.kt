/*
 * Sets a new Terminal ID after checking that no other device with a different hardware ID holds
 * it, then saves it through TerminalIdPerangkat. Each outcome sets toastLevel and shows a
 * snackbar. The dialog closes only after a successful save.
 */
package snr.keikopos.feature

import androidx.compose.material3.SnackbarHostState
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.global.ToastLevel
import snr.keikopos.services.TerminalIdPerangkat

internal suspend fun saveTerminalId(
    sessionManager: SessionManager,
    newTerminalId: String,
    snackbarHostState: SnackbarHostState,
    toastLevel: androidx.compose.runtime.MutableState<ToastLevel>,
    showTerminalIdDialog: androidx.compose.runtime.MutableState<Boolean>
) {
    val trimmed = newTerminalId
    val deviceRepo = RepositoryHelper.boundedDeviceRepository
    val deviceId = sessionManager.deviceId
    val currentHwid = sessionManager.hardwareId

    // Validate ID tidak boleh dipakai oleh HWID lain — kalau sama HWID diizinkan
    val conflict = deviceRepo.getByTerminalId(trimmed)
        ?.let { other ->
            other.deviceId != deviceId &&
                !other.hardwareId.isNullOrBlank() &&
                other.hardwareId != currentHwid
        } == true

    // A match only conflicts if it has another deviceId and a non-blank HWID that differs from
    // this one; a match with a blank HWID or the same HWID passes. No match gives null, which is
    // not true, so no conflict.
    if (conflict) {
        println("[MainScreen] Terminal ID '$trimmed' sudah dipakai device lain (HWID berbeda) — tolak")
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Terminal ID '$trimmed' sudah digunakan device lain. Pilih ID lain.")
        return
    }

    // Simpan
    val saved = runCatching { TerminalIdPerangkat.simpan(trimmed) }
        .onFailure { println("[MainScreen] Gagal menyimpan Terminal ID '$trimmed': ${it.message}") }
        .getOrDefault(false)

    // saved is false if simpan returns false or throws, since getOrDefault replaces the failure
    // with false.
    if (!saved) {
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Terminal ID gagal disimpan. Coba lagi.")
        return
    }

    // Closing the dialog only here keeps it open after a rejection or failed save, so the user can
    // enter another ID.
    showTerminalIdDialog.value = false
    println("[MainScreen] Terminal ID changed to '$trimmed' — registered")
    // The level is set before the suspending snackbar call so it is already in place when the
    // message appears.
    toastLevel.value = ToastLevel.Success
    snackbarHostState.showSnackbar("Terminal ID berhasil diubah ke '$trimmed'")
}
