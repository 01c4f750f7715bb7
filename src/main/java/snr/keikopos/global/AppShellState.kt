package snr.keikopos.global

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

/**
 * True while a screen is open over the main shell's sections.
 */
object AppShellState {
    private val _subScreenOpen = mutableStateOf(false)
    val subScreenOpenState: State<Boolean> get() = _subScreenOpen
    var subScreenOpen: Boolean
        get() = _subScreenOpen.value
        set(value) { _subScreenOpen.value = value }
}
