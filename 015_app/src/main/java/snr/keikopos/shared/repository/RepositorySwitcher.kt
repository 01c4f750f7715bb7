package snr.keikopos.shared.repository

/**
 * The repositories the screens work through, on this program's database.
 */
class RepositorySwitcher {
    val authRepository = AuthRepository()
    val userRepository = UserRepository()

    val hakAksesRepository = HakAksesRepository()
}
