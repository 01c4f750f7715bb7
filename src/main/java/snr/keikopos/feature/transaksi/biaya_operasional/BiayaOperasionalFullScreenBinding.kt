/*
 * Shows the operational-cost screen as a Voyager screen on a gradient background, handing it a
 * callback that pops the current navigator to go back.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class BiayaOperasionalFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow

        CommonGradientBackground {
            // Keyed on navigator, so the same back lambda is reused across recompositions and
            // rebuilt only when the navigator changes.
            val onBack: () -> Unit = remember(navigator) { { navigator.pop() } }

            BiayaOperasionalScreen(
                isPop = onBack
            )
        }
    }
}
