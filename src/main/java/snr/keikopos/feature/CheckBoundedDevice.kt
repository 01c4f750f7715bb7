/*
 * Binds the current device to a terminal record in the bounded-device repository, or tells the UI
 * why it cannot. The lookup goes by device id, then by hardware id, then by terminal id, and only
 * then checks the device count limit before it registers a new record. Each result either updates
 * the session's terminal id or fills the Compose states that open the terminal-conflict or
 * device-limit dialog. Every path that writes to the repository or opens a dialog also starts an
 * immediate background sync.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.models.BoundedDeviceModel
import snr.keikopos.getPlatform
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.util.getMaxDevices

/**
 * Only writes to the passed states and never reads them, so the caller owns resetting them and
 * showing the dialogs.
 */
suspend fun checkBoundedDevice(
    sessionManager: SessionManager,
    conflictMessageState: MutableState<String>,
    newTerminalIdInputState: MutableState<String>,
    showTerminalIdDialogState: MutableState<Boolean>,
    deviceLimitMessageState: MutableState<String>,
    showDeviceLimitDialogState: MutableState<Boolean>
) {
    val currentDeviceId = sessionManager.deviceId
    // With a blank device id nothing is looked up, written or shown.
    if (currentDeviceId.isNotBlank()) {
        try {
            val repo = RepositoryHelper.boundedDeviceRepository
            val existingB = repo.getByDeviceId(currentDeviceId)

            if (existingB != null) {
                // The stored record wins: the session takes the repository's terminal id, with no
                // repository write and no sync on this path alone.
                if (existingB.terminalId != sessionManager.terminalId) {
                    println("[MainScreen] Terminal ID mismatch! Changing from ${sessionManager.terminalId} to ${existingB.terminalId}")
                    sessionManager.terminalId = existingB.terminalId
                }
                // Backfill hardwareId untuk device lama yang belum punya HWID
                if (existingB.hardwareId.isNullOrBlank() && sessionManager.hardwareId.isNotBlank()) {
                    println("[MainScreen] Backfilling HWID for existing device: ${sessionManager.hardwareId.take(16)}...")
                    val updated = existingB.copy(
                        hardwareId = sessionManager.hardwareId,
                        updatedAt = System.currentTimeMillis()
                    )
                    repo.upsert(updated)
                    BackgroundSyncManager.triggerImmediateSync()
                }
            } else {
                // ── 1st check: HWID cocok tapi deviceId beda? ──
                // Jika HWID sama → perlakukan sebagai device yang SAMA, reassign deviceId.
                val currentHwid = sessionManager.hardwareId
                // A blank hardware id skips this lookup, so an empty id never matches another
                // device's record.
                val existingByHwid = if (currentHwid.isNotBlank()) {
                    repo.getByHardwareId(currentHwid)
                } else null

                if (existingByHwid != null) {
                    println("[MainScreen] HWID ${currentHwid.take(16)}... cocok dengan device ${existingByHwid.deviceId} (terminal ${existingByHwid.terminalId}) — perlakukan sebagai device SAMA, reassign deviceId → $currentDeviceId")
                    // The record keeps its own id and terminal id, and only its device id,
                    // platform, hardware id and flags are refreshed.
                    val reassigned = existingByHwid.copy(
                        deviceId = currentDeviceId,
                        platform = getPlatform().name, // fresh platform string
                        hardwareId = currentHwid,
                        isActive = true,
                        updatedAt = System.currentTimeMillis(),
                        pendingSync = false
                    )
                    repo.upsert(reassigned)
                    if (existingByHwid.terminalId != sessionManager.terminalId) {
                        println("[MainScreen] Terminal ID berubah dari ${sessionManager.terminalId} ke ${existingByHwid.terminalId} (HWID match)")
                    }
                    // Set even when the values are equal, so the session always ends on the
                    // matched record's terminal.
                    sessionManager.terminalId = existingByHwid.terminalId
                    BackgroundSyncManager.triggerImmediateSync()
                } else {
                // 2nd check: Same Terminal ID but DIFFERENT DeviceID & DIFFERENT HWID = ACTUAL CONFLICT
                // (Jika HWID sama → device sama; jangan blokir)
                val existingT = repo.getByTerminalId(sessionManager.terminalId)
                val conflictHwid = existingT?.hardwareId
                // A record held by this same device id is not a conflict, and the code falls
                // through to the limit check.
                if (existingT != null && existingT.deviceId != currentDeviceId) {
                    // The conflict needs a non-blank stored hardware id that differs from the
                    // current one. A stored blank id leads to a reassign, and so does an equal
                    // one. A stored "A" against a blank current id is a conflict.
                    if (!conflictHwid.isNullOrBlank() && conflictHwid != currentHwid) {
                        println("[MainScreen] Terminal ${sessionManager.terminalId} sudah terdaftar dengan deviceId ${existingT.deviceId} (HWID berbeda)")
                        conflictMessageState.value = "Terminal ID '${sessionManager.terminalId}' sudah digunakan oleh device lain. Silakan ganti Terminal ID."
                        // Fills the dialog input with the rejected terminal id so the user edits
                        // it rather than retyping it.
                        newTerminalIdInputState.value = sessionManager.terminalId
                        showTerminalIdDialogState.value = true
                        BackgroundSyncManager.triggerImmediateSync()
                    } else {
                        // HWID sama atau kosong → perlakukan device LOCAL sebagai owner,
                        // reassign deviceId ke device ini (bukan konflik palsu).
                        println("[MainScreen] Terminal ${sessionManager.terminalId} dipegang device ${existingT.deviceId} (HWID sama/kosong) — reassign deviceId → $currentDeviceId")
                        val reassigned = existingT.copy(
                            deviceId = currentDeviceId,
                            platform = getPlatform().name,
                            hardwareId = currentHwid,
                            isActive = true,
                            updatedAt = System.currentTimeMillis(),
                            pendingSync = false
                        )
                        repo.upsert(reassigned)
                        sessionManager.terminalId = existingT.terminalId
                        BackgroundSyncManager.triggerImmediateSync()
                    }
                } else {
                    // 3rd check: Device limit
                    val lic = sessionManager.muType ?: "Small"
                    val maxDevices = getMaxDevices(lic)
                    val currentCount = repo.getActiveCount().toInt()

                    // Blocks only when the limit is at least 1 and the active count has reached
                    // it. With a limit of 3, a count of 3 blocks and a count of 2 registers. A
                    // limit below 1 makes the range empty and never blocks.
                    if (maxDevices in 1..currentCount) {
                        println("[MainScreen] Device limit reached: $currentCount/$maxDevices for tier $lic")
                        deviceLimitMessageState.value =
                            "Device limit tercapai ($currentCount/$maxDevices). Upgrade subscription untuk menambah device."
                        showDeviceLimitDialogState.value = true
                        BackgroundSyncManager.triggerImmediateSync()
                    } else {
                        // The id comes from the device id, for example device "D7" gives "BND-D7",
                        // so upserting again for the same device targets the same record.
                        val newBound = BoundedDeviceModel(
                            id = "BND-$currentDeviceId",
                            deviceId = currentDeviceId,
                            terminalId = sessionManager.terminalId,
                            platform = getPlatform().name,
                            hardwareId = currentHwid,
                            isActive = true,
                            updatedAt = System.currentTimeMillis()
                        )
                        repo.upsert(newBound)
                        println("[MainScreen] Registered new device: $currentDeviceId (HWID: ${currentHwid.take(16)}...) as ${sessionManager.terminalId}")
                        BackgroundSyncManager.triggerImmediateSync()
                    }
                }
                }
            }
        } catch (e: Exception) {
            // Any exception ends the check with just this log line, and any states or session
            // values already set stay as they are.
            println("[MainScreen] Error checking/registering BoundedDevice: ${e.message}")
        }
    }
}
