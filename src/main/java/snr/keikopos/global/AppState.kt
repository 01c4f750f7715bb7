/*
 * Holds app-wide UI state in Compose snapshot state, so composables that read it recompose when it
 * changes. Viewport and sub-screen values are kept by AppViewportState and AppShellState, and this
 * object only forwards reads and writes to them. Most values appear twice: as a `State` for
 * observing and as a plain property for reading or writing. The two epoch counters only ever
 * increase.
 */
package snr.keikopos.global

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

import snr.keikopos.feature.NavigationItem
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * Facade global state aplikasi.
 *
 * Metrik viewport dan status keyboard didelegasikan ke [AppViewportState],
 * status sub-screen ke [AppShellState]. Izin Bluetooth, item navigasi terpilih,
 * `switcherAktif`, dan epoch database dikelola langsung oleh objek ini.
 */
object AppState {
    /**
     * Starts as false and changes only through the `bluetoothPermissionGranted` setter.
     */
    private val _bluetoothPermissionGranted = mutableStateOf(false)
    /**
     * The selected navigation item defaults to `NavigationItem.Home` until the setter assigns
     * another item.
     */
    private val _selectedNavigationItem = mutableStateOf<NavigationItem>(NavigationItem.Home)

    // Penghitung yang dinaikkan saat database diganti / UI perlu dimuat ulang.
    private val _dbSwitcherEpoch = mutableIntStateOf(0)
    /**
     * Each increment reads and then writes `intValue`, so from 0 one call gives 1 and a second
     * call gives 2.
     */
    private val _dbReloadEpoch = mutableIntStateOf(0)

    /**
     * Each call returns the delegate's `State` object, so observers subscribe to AppViewportState
     * itself rather than to a copy.
     */
    val isWideScreenState: State<Boolean> get() = AppViewportState.isWideScreenState
    val isHardwareKeyboardAvailableState: State<Boolean> get() = AppViewportState.isHardwareKeyboardAvailableState
    val bluetoothPermissionGrantedState: State<Boolean> get() = _bluetoothPermissionGranted
    val selectedNavigationItemState: State<NavigationItem> get() = _selectedNavigationItem
    val subScreenOpenState: State<Boolean> get() = AppShellState.subScreenOpenState
    val screenWidthDpState: State<Int> get() = AppViewportState.screenWidthDpState
    val screenHeightDpState: State<Int> get() = AppViewportState.screenHeightDpState

    /**
     * A null value means no switcher is active, and `setSwitcherAktif(null)` clears it.
     */
    private val _switcherAktif = mutableStateOf<RepositorySwitcher?>(null)

    val switcherAktifState: State<RepositorySwitcher?> get() = _switcherAktif

    fun setSwitcherAktif(switcher: RepositorySwitcher?) {
        _switcherAktif.value = switcher
    }

    /**
     * Reading `intValue` inside composition still registers a snapshot read, even though the
     * result is a plain `Int`.
     */
    val dbSwitcherEpoch: Int get() = _dbSwitcherEpoch.intValue

    val dbReloadEpoch: Int get() = _dbReloadEpoch.intValue

    fun tandaiDbDiganti() { _dbSwitcherEpoch.intValue++ }
    fun muatUlangUi() { _dbReloadEpoch.intValue++ }

    val responsiveProfileState: State<ResponsiveProfile> get() = AppViewportState.responsiveProfileState

    val responsiveProfile: ResponsiveProfile get() = AppViewportState.responsiveProfile

    /**
     * The setter writes through to AppViewportState, so the value updates there and in
     * `isWideScreenState`.
     */
    var isWideScreen: Boolean
        get() = AppViewportState.isWideScreen
        set(value) { AppViewportState.isWideScreen = value }

    var isHardwareKeyboardAvailable: Boolean
        get() = AppViewportState.isHardwareKeyboardAvailable
        set(value) { AppViewportState.isHardwareKeyboardAvailable = value }

    var bluetoothPermissionGranted: Boolean
        get() = _bluetoothPermissionGranted.value
        set(value) { _bluetoothPermissionGranted.value = value }

    var selectedNavigationItem: NavigationItem
        get() = _selectedNavigationItem.value
        set(value) { _selectedNavigationItem.value = value }

    var subScreenOpen: Boolean
        get() = AppShellState.subScreenOpen
        set(value) { AppShellState.subScreenOpen = value }

    /**
     * Both dimensions are passed to AppViewportState together in one call.
     */
    fun updateScreenMetrics(widthDp: Int, heightDp: Int) {
        AppViewportState.updateScreenMetrics(widthDp, heightDp)
    }

    var screenWidthDp: Int
        get() = AppViewportState.screenWidthDp
        set(value) { AppViewportState.screenWidthDp = value }

    var screenHeightDp: Int
        get() = AppViewportState.screenHeightDp
        set(value) { AppViewportState.screenHeightDp = value }
}
