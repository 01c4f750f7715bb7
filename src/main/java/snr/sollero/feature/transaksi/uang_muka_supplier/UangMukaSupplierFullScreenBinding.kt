/*
 * Wraps UangMukaSupplierScreen as a Voyager screen, drawing it over the common gradient background
 * and popping the current navigator when it asks to go back.
 */
package snr.sollero.feature.transaksi.uang_muka_supplier

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class UangMukaSupplierFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow

        CommonGradientBackground {
            // Remembered with the navigator as key, so the lambda keeps its identity across
            // recompositions and is only rebuilt when the navigator changes.
            val onBack: () -> Unit = remember(navigator) {
                {
                    navigator.pop()
                }
            }

            UangMukaSupplierScreen(
                onBack = onBack,
            )
        }
    }
}
