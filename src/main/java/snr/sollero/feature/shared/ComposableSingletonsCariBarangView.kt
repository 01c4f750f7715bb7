/*
 * Keeps icon and label lambdas as fields of one object, so each is created once when the object
 * loads and can be passed repeatedly as slot content instead of building a new lambda on every
 * recomposition.
 */
package snr.sollero.feature.shared

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$CariBarangViewKt` {
    /**
     * The tint reads MaterialTheme.colorScheme.primary when the lambda runs, so the icon follows
     * whatever theme encloses the caller.
     */
    internal val `lambda$-223398035`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    /**
     * Unlike the other icons here, this one carries "Clear" as its content description, so
     * accessibility services announce it.
     */
    internal val `lambda$1178451077`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Cancel,
            contentDescription = "Clear",
        )
    }

    /**
     * The RowScope receiver means this can only be invoked from a Row-scoped slot, such as a
     * button's content.
     */
    internal val `lambda$1604157255`: @Composable RowScope.() -> Unit = {
        Text(
            "Batal Semua",
            fontSize = 12.sp,
        )
    }

    internal val `lambda$1326044172`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Check,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
    }

    /**
     * Only the width is constrained to 14 dp; the height is not fixed here.
     */
    internal val `lambda$604613689`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Check,
            contentDescription = null,
            modifier = Modifier.width(14.dp),
        )
    }
}
