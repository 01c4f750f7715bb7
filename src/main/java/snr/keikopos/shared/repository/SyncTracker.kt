package snr.keikopos.shared.repository

/** The lines and errors of the sync run under way, for its result window; an error goes to the program's log too. */
object SyncTracker {
    val summary = mutableListOf<String>()
    val errors = mutableListOf<String>()

    fun mulai() {
        summary.clear()
        errors.clear()
    }

    fun catat(baris: String) { summary += baris }
    fun galat(baris: String) { errors += baris; println("[Sync] $baris") }
}
