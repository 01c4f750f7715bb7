/*
 * Keeps a primary-tinted search icon and a clear icon as composable lambdas in one object, each
 * created once and reusable as slot content.
 */
package snr.sollero.feature.shared

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$CariBiayaViewKt` {
    internal val `lambda$-479853725`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Search,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    /**
     * Labelled "Clear" for accessibility, while the search icon above has no description and is
     * treated as decorative.
     */
    internal val `lambda$2112942923`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Cancel,
            contentDescription = "Clear",
        )
    }
}
