package snr.keikopos.feature.master

/**
 * Calls the delete once; the caller resumes only after it completes or throws.
 */
internal suspend fun supplierFormDeleteRunner17(deleteSupplier: suspend () -> Unit) {
    deleteSupplier()
}
