package snr.keikopos.services

import snr.keikopos.data.SessionManager

/**
 * Capacity of each licence tier. Tiers other than Small and Medium have no limit (0).
 */
object TenantLimitService {
    data class Limits(val maxItems: Int, val maxTransactionsPerDay: Int, val maxLocations: Int)

    fun getLimitsForType(type: String): Limits = when (type.trim().lowercase()) {
        "small" -> Limits(maxItems = 1000, maxTransactionsPerDay = 200, maxLocations = 1)
        "medium" -> Limits(maxItems = 10000, maxTransactionsPerDay = 2000, maxLocations = 5)
        else -> Limits(0, 0, 0)
    }

    /** At 80% of a limit or more; a limit of 0 is no limit. */
    fun isNearLimit(current: Int, max: Int): Boolean = max > 0 && current * 10 >= max * 8

    /** The limits of the session's licence tier. */
    fun getLimitsFromSession(): Limits = getLimitsForType(SessionManager.getInstance().muType ?: "")

    fun isWithinItemsLimit(count: Long, limits: Limits): Boolean = limits.maxItems <= 0 || count <= limits.maxItems

    fun isWithinLocationsLimit(count: Int, limits: Limits): Boolean = limits.maxLocations <= 0 || count <= limits.maxLocations

    fun describeLimits(limits: Limits): String =
        "Maksimal ${limits.maxItems} barang dan ${limits.maxLocations} lokasi; upgrade paket untuk menambah."
}
