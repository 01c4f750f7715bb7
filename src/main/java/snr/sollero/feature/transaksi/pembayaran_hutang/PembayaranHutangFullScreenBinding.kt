/*
 * Hosts PembayaranHutangScreen as a Voyager screen on the shared gradient background, and removes
 * itself from the navigator when back is clicked.
 */
package snr.sollero.feature.transaksi.pembayaran_hutang

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class PembayaranHutangFullScreenBinding: Screen {

    @Composable
    override fun Content() {
        // Throws unless this screen is shown inside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow

        CommonGradientBackground {
            PembayaranHutangScreen(
                onBackClick = { navigator.pop() }
            )
        }
    }
}
