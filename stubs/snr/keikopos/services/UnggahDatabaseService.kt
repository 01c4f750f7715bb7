package snr.keikopos.services

// Stand-in for the backup server that takes a tenant's database upload (an outside server): it
// keeps each upload as a file in the data folder's "unggahan" folder and answers that it took it.

import java.io.File
import snr.keikopos.folderData
import snr.keikopos.models.UploadResponse

class UnggahDatabaseService {
    fun unggah(email: String, bytes: ByteArray): UploadResponse {
        val f = File(File(folderData(), "unggahan").also { it.mkdirs() }, "${email.ifBlank { "tanpa-email" }}-${System.currentTimeMillis()}.db")
        f.writeBytes(bytes)
        return UploadResponse(true, "${bytes.size} byte diterima")
    }
}
