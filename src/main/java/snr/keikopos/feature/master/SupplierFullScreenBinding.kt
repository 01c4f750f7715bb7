/*
 * Hosts SupplierScreen as a Voyager screen on the shared gradient background, with back popping
 * the current navigator.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

/** Full-screen host for [SupplierScreen]; back pops the navigator. */
class SupplierFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws if this screen is shown outside a Navigator.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            SupplierScreen(
                onBack         = { navigator.pop() },
            )
        }
    }
}
