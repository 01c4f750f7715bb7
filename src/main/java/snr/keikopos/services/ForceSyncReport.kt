package snr.keikopos.services

/** The outcome of a sync the operator asked for, shown in its result window. */
data class ForceSyncReport(
    val action: String,
    val success: Boolean,
    val message: String,
    val summary: List<String>,
    val errorLog: List<String>,
)
