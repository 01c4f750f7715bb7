package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Cached composable lambdas used by [ExpedisiScreen].
 */
object ComposableSingletonsExpedisiScreen {
    /**
     * DELETED badge content.
     */
    @get:JvmName("lambda711634583")
    val `lambda-711634583`: @Composable RowScope.() -> Unit = {
        Text(
            text = "DELETED",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onPrimary
        )
    }

    /**
     * DELETED badge content.
     */
    @get:JvmName("lambda60680975")
    val `lambda-60680975`: @Composable RowScope.() -> Unit = {
        Text(
            text = "DELETED",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onPrimary
        )
    }

    /**
     * Search icon for the search text field.
     */
    @get:JvmName("lambda2033845495")
    val `lambda-2033845495`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
