/*
 * Sends one fixed warning-level message to the user through the supplied notifyUser callback.
 */
package snr.sollero.feature.master.ui2

import snr.keikopos.global.ToastLevel

suspend fun warnUnknownPemegangKode(notifyUser: suspend (String, ToastLevel) -> Unit) {
    notifyUser("Baris pemegang kode tidak diketahui — pakai kode lain.", ToastLevel.Warning)
}
