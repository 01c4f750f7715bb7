package snr.keikopos.shared.repository

import snr.keikopos.models.UsersMasterModel
import snr.keikopos.models.UploadResponse
import snr.keikopos.services.AuthService
import snr.keikopos.services.UnggahDatabaseService

/** The licence holder's record on the licence server. */
class AuthRepository {
    /** The newest licence record; fails when the licence server gives none. */
    suspend fun refreshLicense(email: String): UsersMasterModel =
        AuthService().refreshLicense(email) ?: throw IllegalStateException("Server lisensi tidak memberi data lisensi")

    /** Sends the whole database file of the tenant [email] to the backup server. */
    suspend fun uploadDatabase(email: String, bytes: ByteArray): UploadResponse = UnggahDatabaseService().unggah(email, bytes)
}
