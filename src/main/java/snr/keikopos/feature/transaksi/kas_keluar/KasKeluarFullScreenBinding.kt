/*
 * Wraps the cash-out screen as a Voyager screen drawn on the common gradient background.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class KasKeluarFullScreenBinding : Screen{
    @Composable
    override fun Content() {
        // currentOrThrow throws unless a Voyager Navigator encloses this screen.
        val navController = LocalNavigator.currentOrThrow
        CommonGradientBackground() {
            // The menu action pops this screen, returning to whichever screen pushed it.
            KasKeluarScreen(
                onMenuClick = {
                    navController.pop()
                }
            )
        }
    }
}
