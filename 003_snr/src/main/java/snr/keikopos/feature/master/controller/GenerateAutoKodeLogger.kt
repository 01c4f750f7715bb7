package snr.keikopos.feature.master.controller

import snr.keikopos.global.ToastLevel

/**
 * Logging helper untuk generate auto kode customer.
 */
internal fun logGenerateAutoKodeCustomer(pesan: String, level: ToastLevel) {
    // Only the message is printed, prefixed with [AutoKode] to mark its source.
    println("[AutoKode] $pesan")
}
