/*
 * Keeps one search icon lambda in a singleton so it is built once and reused; it has no content
 * description and is tinted primary.
 */
package snr.sollero.feature.shared

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object ComposableSingletonsPilihFakturSheetKt {
  val searchIcon: @Composable (() -> Unit) =
      @Composable {
        Icon(Icons.Default.Search, contentDescription = null,
          tint = MaterialTheme.colorScheme.primary)
      }
}
