/*
 * Holds the cash-out screen's fixed composable pieces as values of a singleton object. Each lambda
 * is created once, and the same instance is reused wherever it is referenced.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.help.HelpButton

/**
 * Lambda composable statis untuk layar Kas Keluar: tombol bantuan di top bar dan ikon pencarian.
 */
object `ComposableSingletons$KasKeluarScreenKt` {
    /**
     * Typed with a RowScope receiver, so it can only be placed in a row slot such as top bar
     * actions. It passes the screen name to HelpButton.
     */
    internal val `lambda$1373569283`: @Composable RowScope.() -> Unit = {
        HelpButton("Kas Keluar")
    }
    /**
     * A null contentDescription marks the icon as decorative, so accessibility services do not
     * announce it. Its size is fixed at 18 dp.
     */
    internal val `lambda$-1517043589`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }
}
