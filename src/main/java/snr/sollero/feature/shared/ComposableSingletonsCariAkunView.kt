/*
 * Keeps a single composable lambda that draws an 18 dp search icon, built once when the object
 * loads and reusable from any composable that references it.
 */
package snr.sollero.feature.shared

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$CariAkunViewKt` {
    internal val `lambda$-579025025`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }
}
