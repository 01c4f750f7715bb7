package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

/**
 * Full-screen binding for [ExpedisiScreen] — shows it over the common gradient background
 * and passes the Voyager Navigator's `pop` as the back action.
 */
class ExpedisiFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws if no Navigator is provided above this screen.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            // Keying remember on navigator keeps one onBack lambda across recompositions until the
            // navigator changes.
            ExpedisiScreen(
                onBack = remember(navigator) { { navigator.pop() } }
            )
        }
    }
}
