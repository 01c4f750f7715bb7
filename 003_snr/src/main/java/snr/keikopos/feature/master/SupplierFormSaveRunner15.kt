package snr.keikopos.feature.master

/**
 * Calls the save once and suspends until it finishes; failures propagate.
 */
internal suspend fun supplierFormSaveRunner15(saveSupplier: suspend () -> Unit) {
    saveSupplier()
}
