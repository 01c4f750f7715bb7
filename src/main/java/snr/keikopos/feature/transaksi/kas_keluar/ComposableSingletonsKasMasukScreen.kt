/*
 * Holds the cash-in screen's fixed composable pieces as values of a singleton object, so each
 * lambda is built once and shared by every use.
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
 * Lambda composable statis untuk layar Kas Masuk: tombol bantuan di top bar dan ikon pencarian.
 */
object `ComposableSingletons$KasMasukScreenKt` {
    /**
     * Needs a RowScope receiver, so it fits a row slot such as top bar actions. The "Kas Masuk"
     * label goes to HelpButton.
     */
    internal val `lambda$897368995`: @Composable RowScope.() -> Unit = {
        HelpButton("Kas Masuk")
    }
    /**
     * With no content description, this 18 dp icon is treated as decoration and skipped by
     * accessibility services.
     */
    internal val `lambda$270115926`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }
}
