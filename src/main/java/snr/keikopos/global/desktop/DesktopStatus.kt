package snr.keikopos.global.desktop

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

/** The message line of the desktop status bar; screens write it. */
object DesktopStatus {
    val barisState: State<String> = mutableStateOf("")
}
