/*
 * Shows KasMasukScreen as a full Voyager screen on CommonGradientBackground, and its close action
 * pops this screen off the current navigator.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

/** Fullscreen: pakai KasMasukScreen, tutup = pop navigator. */
class KasMasukFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // currentOrThrow throws if no Navigator is provided, so this screen must be shown inside
        // one.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            // Keying remember on navigator keeps the same onClose lambda across recompositions
            // until the navigator instance changes.
            KasMasukScreen(
                onClose = remember(navigator) { { navigator.pop() } },
            )
        }
    }
}
