package snr.keikopos.services

import snr.keikopos.data.SessionManager

/**
 * Resolves the API URL based on operation mode and tenant email.
 *
 * LOCAL_LAN : uses the local server IP entered in the session
 * CLOUD_VPS : uses the cloud server URL of the session, else [DEFAULT_URL]
 * other     : uses [DEFAULT_URL]
 */
object BaseUrl {

    /**
     * Recomputed from the current session on every read, so a mode or IP change applies
     * immediately.
     */
    val BASE_URL: String
        get() = getTenantUrl(SessionManager.getInstance().muEmail)

    /** URL root (tanpa subdomain tenant). */
    val ROOT_URL: String
        get() = getRootUrl()

    /** Default URL jika mode tidak dikenal atau data tidak lengkap. */
    const val DEFAULT_URL = "https://pos.example"

    private fun getRootUrl(): String {
        val session = SessionManager.getInstance()
        // Any failure reading the session falls back to DEFAULT_URL.
        return try {
            hitungRootUrl(session.operationMode, session.localServerIp, session.cloudServerUrl)
        } catch (e: Exception) {
            DEFAULT_URL
        }
    }

    /**
     * Logika murni pemetaan mode + IP → URL root.
     *
     * - LOCAL_LAN : http://[IP]:8080 (IP kosong = fallback [DEFAULT_URL])
     * - CLOUD_VPS : cloudServerUrl (kosong = fallback [DEFAULT_URL])
     * - lainnya   : DEFAULT_URL
     */
    fun hitungRootUrl(operationMode: String, localServerIp: String, cloudServerUrl: String?): String =
        when (operationMode) {
            "LOCAL_LAN" -> {
                if (localServerIp.isBlank()) DEFAULT_URL
                else "http://$localServerIp:8080"
            }
            "CLOUD_VPS" -> cloudServerUrl?.takeIf { it.isNotBlank() } ?: DEFAULT_URL
            else        -> DEFAULT_URL
        }

    private fun getTenantUrl(email: String?): String {
        val result = urlTenantDiRoot(getRootUrl(), email)
        println("[BaseUrl] email=$email result=$result")
        return result
    }
}
