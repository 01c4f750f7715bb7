package snr.keikopos.global

/**
 * Layout class of the window. This desktop program is never Android.
 */
sealed class ResponsiveProfile {
    object Compact : ResponsiveProfile()
    object Wide : ResponsiveProfile()

    fun isWide(): Boolean = this is Wide
    fun isAndroid(): Boolean = false
    fun isTabletLandscape(): Boolean = false

    /** Wide enough for a form beside its list. */
    val supportsDenseLandscape: Boolean get() = this is Wide
}
