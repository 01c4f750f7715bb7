package snr.keikopos.feature.master.ui2

import snr.keikopos.global.ToastLevel

/**
 * Forwards each message and its level unchanged to the supplied suspend callback.
 */
internal class ToastNotifier1(
    private val notifyUser: suspend (String, ToastLevel) -> Unit
) {
    suspend operator fun invoke(pesan: String, level: ToastLevel) {
        notifyUser(pesan, level)
    }
}
