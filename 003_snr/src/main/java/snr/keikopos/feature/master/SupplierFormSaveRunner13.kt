package snr.keikopos.feature.master

/**
 * Runs the save exactly once; any exception it throws reaches the caller.
 */
internal suspend fun supplierFormSaveRunner13(saveSupplier: suspend () -> Unit) {
    saveSupplier()
}
