package snr.keikopos.models

/** The backup server's answer to a database upload. */
data class UploadResponse(val success: Boolean, val message: String)
