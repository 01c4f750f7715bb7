/*
 * Holds the window's size class, dimensions and keyboard flag as Compose state that any composable
 * can watch. Each value has a private mutable state, a read-only State view and a plain property.
 * updateScreenMetrics sets the size values together and derives the wide flag and the responsive
 * profile from the width.
 */
package snr.keikopos.global

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

/**
 * Window size and keyboard of this machine, set from the program's root.
 */
object AppViewportState {
    /**
     * Until updateScreenMetrics runs, the window counts as wide with a keyboard and a size of 0 by
     * 0.
     */
    private val _isWideScreen = mutableStateOf(true)
    private val _isHardwareKeyboardAvailable = mutableStateOf(true)
    private val _screenWidthDp = mutableIntStateOf(0)
    private val _screenHeightDp = mutableIntStateOf(0)
    /**
     * Starts as Wide, matching the wide flag's starting value.
     */
    private val _responsiveProfile = mutableStateOf<ResponsiveProfile>(ResponsiveProfile.Wide)

    /**
     * Read-only views, so composables can observe these values without being able to set them.
     */
    val isWideScreenState: State<Boolean> get() = _isWideScreen
    val isHardwareKeyboardAvailableState: State<Boolean> get() = _isHardwareKeyboardAvailable
    val screenWidthDpState: State<Int> get() = _screenWidthDp
    val screenHeightDpState: State<Int> get() = _screenHeightDp
    val responsiveProfileState: State<ResponsiveProfile> get() = _responsiveProfile
    val responsiveProfile: ResponsiveProfile get() = _responsiveProfile.value

    /**
     * Setting this directly leaves the responsive profile unchanged; only updateScreenMetrics sets
     * both together.
     */
    var isWideScreen: Boolean
        get() = _isWideScreen.value
        set(value) { _isWideScreen.value = value }
    var isHardwareKeyboardAvailable: Boolean
        get() = _isHardwareKeyboardAvailable.value
        set(value) { _isHardwareKeyboardAvailable.value = value }
    var screenWidthDp: Int
        get() = _screenWidthDp.intValue
        set(value) { _screenWidthDp.intValue = value }
    var screenHeightDp: Int
        get() = _screenHeightDp.intValue
        set(value) { _screenHeightDp.intValue = value }

    /**
     * A window of 600 dp or wider counts as wide.
     */
    fun updateScreenMetrics(widthDp: Int, heightDp: Int) {
        screenWidthDp = widthDp
        screenHeightDp = heightDp
        // For example, 599 dp is not wide and 600 dp is.
        isWideScreen = widthDp >= 600
        // Reads the flag just set on the line above, so these two lines must stay in this order.
        _responsiveProfile.value = if (isWideScreen) ResponsiveProfile.Wide else ResponsiveProfile.Compact
    }
}
