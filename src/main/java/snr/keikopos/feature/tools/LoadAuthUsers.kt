/*
 * Prepares the authorization dialog: it keeps only users whose level grants the "Setting"
 * permission, copies them into UserEntity rows, preselects the first, clears the password and
 * error, then opens the dialog.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.shared.repository.HakAksesRepository
import snr.keikopos.shared.repository.UserRepository

suspend fun loadAuthUsers(
    userRepository: UserRepository,
    hakAksesRepository: HakAksesRepository,
    authUsers: MutableState<List<UserEntity>>,
    selectedAuthUser: MutableState<UserEntity?>,
    authPasswordInput: MutableState<String>,
    authErrorMessage: MutableState<String?>,
    showAuthDialog: MutableState<Boolean>
) {
    val allUsers = userRepository.getAllUsers()
    val allHakAkses = hakAksesRepository.getAllHakAkses()
    
    // Filter users whose level has Setting permission
    val authorizedLevels = allHakAkses
        .filter { it.hasPermission("Setting") }
        .map { it.level }
        
    // A null level is compared as an empty string, so it matches only if a permitted access entry
    // has an empty level.
    val filteredUsers = allUsers.filter { 
        (it.level ?: "") in authorizedLevels 
    }

    authUsers.value = filteredUsers.map {
        UserEntity(it.id, it.userId, it.userName, it.password, it.level.orEmpty(), it.rowVersion, it.isDeleted, 0)
    }
    // Null when no user qualifies, yet the dialog still opens.
    selectedAuthUser.value = authUsers.value.firstOrNull()
    authPasswordInput.value = ""
    authErrorMessage.value = null
    showAuthDialog.value = true
}
