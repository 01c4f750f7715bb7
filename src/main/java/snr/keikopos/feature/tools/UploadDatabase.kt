/*
 * Sends the local database file to the auth repository under the session email and reports the
 * result as a toast. isUploading stays true for the whole run, and the finally block always resets
 * it. A response without success and any thrown exception both show a danger toast.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import androidx.room.useWriterConnection
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.getDatabasePath
import snr.keikopos.db.readFileBytes
import snr.keikopos.global.ToastLevel

suspend fun uploadDatabase(
    settingScreen: SettingScreen,
    isUploading: MutableState<Boolean>,
    scope: CoroutineScope,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState
) {
    isUploading.value = true
    try {
        val dbPath = getDatabasePath()
        // The write-ahead log is checkpointed into the file first, so the file holds every table and row.
        DatabaseHelper.getDatabase().useWriterConnection { c -> c.usePrepared("PRAGMA wal_checkpoint(TRUNCATE)") { it.step() } }
        val dbBytes = readFileBytes(dbPath)
        // A null email is sent as an empty string.
        val response = RepositoryHelper.authRepository.uploadDatabase(settingScreen.sessionManager.muEmail ?: "", dbBytes)
        if (response.success) {
            showToast(scope, toastLevel, snackbarHostState, "Upload Berhasil: ${response.message}", ToastLevel.Success)
        } else {
            showToast(scope, toastLevel, snackbarHostState, "Upload Gagal: ${response.message}", ToastLevel.Danger)
        }
    } catch (e: Exception) {
        // Failures in path lookup, checkpoint, file read or upload all end up here.
        showToast(scope, toastLevel, snackbarHostState, "Error: ${e.message}", ToastLevel.Danger)
    } finally {
        isUploading.value = false
    }
}
