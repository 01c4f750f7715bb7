/*
 * Holds three composable icon lambdas as properties of a singleton object. Each lambda is created
 * once and the same instance is reused by every caller that passes it as an icon slot.
 */
package snr.sollero.feature.shared

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object ComposableSingletonsCariCustomerViewKt {
  /**
   * Null content description, so accessibility services treat this icon as decorative. It is
   * tinted with the theme's primary colour.
   */
  val searchIcon: @Composable (() -> Unit) =
      @Composable {
        Icon(Icons.Default.Search, contentDescription = null,
          tint = MaterialTheme.colorScheme.primary)
      }

  val addIcon: @Composable (() -> Unit) =
      @Composable {
        Icon(Icons.Default.AddCircle, contentDescription = "Tambah",
          tint = MaterialTheme.colorScheme.primary)
      }

  /**
   * No tint is passed, so Icon falls back to its default content colour, unlike the two icons
   * above.
   */
  val clearIcon: @Composable (() -> Unit) =
      @Composable {
        Icon(Icons.Default.Cancel, contentDescription = "Clear")
      }
}
