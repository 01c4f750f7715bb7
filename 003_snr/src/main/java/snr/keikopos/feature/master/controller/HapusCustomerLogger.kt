package snr.keikopos.feature.master.controller

import snr.keikopos.global.ToastLevel

/**
 * Logging helper untuk hapus customer.
 */
internal fun logHapusCustomer(pesan: String, level: ToastLevel) {
    // Only the message is printed, prefixed with [HapusCustomer] to mark its source.
    println("[HapusCustomer] $pesan")
}
