package snr.keikopos.feature.sections

import androidx.compose.runtime.mutableStateOf
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.feature.NavigationItem
import snr.keikopos.global.AppState

/** Requests from menus: switch the main screen's section, or open a screen over it. */
object MenuRequest {
    /** A screen asked to be opened; the main screen opens it and clears the request. */
    val layarState = mutableStateOf<Screen?>(null)

    fun bukaBagian(bagian: NavigationItem) {
        AppState.selectedNavigationItem = bagian
    }

    fun bukaLayar(layar: Screen) {
        layarState.value = layar
    }
}
