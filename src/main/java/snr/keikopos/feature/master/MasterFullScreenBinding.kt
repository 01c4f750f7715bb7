package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

/** A master screen opened from the menu over the main screen; its back pops it. */
class MasterFullScreenBinding(private val nama: String, private val isi: @Composable (onBack: () -> Unit) -> Unit) : Screen {
    override val key: ScreenKey = "master-$nama"

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground { isi { navigator.pop() } }
    }
}
