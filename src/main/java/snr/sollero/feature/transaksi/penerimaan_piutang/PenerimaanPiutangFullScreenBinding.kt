/*
 * Shows PenerimaanPiutangScreen as a Voyager screen on the shared gradient background, and its
 * back action pops this screen off the navigator.
 */
package snr.sollero.feature.transaksi.penerimaan_piutang

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class PenerimaanPiutangFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws when no Navigator is in the composition, so this screen must be
        // pushed through a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow

        CommonGradientBackground {
            PenerimaanPiutangScreen(
                onBack = { navigator.pop() }
            )
        }
    }
}
