package snr.keikopos.feature.tools

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

/**
 * Screen Voyager yang membungkus [SelisihStokScreen]; tombol kembali memanggil `navigator.pop()`.
 */
class SelisihStokFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // Throws when no Voyager navigator is provided above this screen, so it must be shown
        // through a Navigator.
        val navigator = LocalNavigator.currentOrThrow
        // Lambda kembali diingat per navigator agar tidak dibuat ulang tiap recomposition.
        val onBack: () -> Unit = remember(navigator) { { navigator.pop() } }

        SelisihStokScreen(onBack = onBack)
    }
}
