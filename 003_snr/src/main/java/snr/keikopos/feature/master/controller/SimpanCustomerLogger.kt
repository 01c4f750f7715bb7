package snr.keikopos.feature.master.controller

import snr.keikopos.global.ToastLevel

/**
 * Logging helper untuk simpan customer.
 */
internal fun logSimpanCustomer(pesan: String, level: ToastLevel) {
    // Only the message is printed, prefixed with [SimpanCustomer] to mark its source.
    println("[SimpanCustomer] $pesan")
}
