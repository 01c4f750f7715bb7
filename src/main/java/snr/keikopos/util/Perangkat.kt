package snr.keikopos.util

/**
 * Devices a licence tier may bind; 0 is no limit.
 */
fun getMaxDevices(tier: String): Int = when (tier.trim().lowercase()) {
    "small" -> 1
    "medium" -> 3
    else -> 0
}
