package snr.keikopos.shared.repository

/** Errors of this device, kept in the action log with the device's identity. */
object AppErrorLog {
    var perangkat = ""
    var tenant = ""
    var appVersion = ""

    fun lapor(area: String, screen: String, message: String, errorCode: String?) {
        AksiLog.catat("error", area, detail = "$screen [$errorCode] $message ($perangkat, $tenant, $appVersion)")
    }
}
