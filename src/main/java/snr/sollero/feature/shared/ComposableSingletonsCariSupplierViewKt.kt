/*
 * Provides the same search, add and clear icon lambdas as the customer variant, each created once
 * in a singleton object. Names are fully qualified, but the filled icon imports are still needed
 * because AddCircle, Cancel and Search are extension properties on Icons.Default.
 */
package snr.sollero.feature.shared

import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Search

internal object ComposableSingletonsCariSupplierViewKt {
  /**
   * Decorative icon with no content description, tinted with the theme's primary colour.
   */
  val searchIcon: @androidx.compose.runtime.Composable (() -> Unit) =
      @androidx.compose.runtime.Composable {
        androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.Default.Search,
          contentDescription = null, tint =
          androidx.compose.material3.MaterialTheme.colorScheme.primary)
      }

  val addIcon: @androidx.compose.runtime.Composable (() -> Unit) =
      @androidx.compose.runtime.Composable {
        androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.Default.AddCircle,
          contentDescription = "Tambah", tint =
          androidx.compose.material3.MaterialTheme.colorScheme.primary)
      }

  /**
   * Uses the default tint, unlike the two icons above.
   */
  val clearIcon: @androidx.compose.runtime.Composable (() -> Unit) =
      @androidx.compose.runtime.Composable {
        androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.Default.Cancel,
          contentDescription = "Clear")
      }
}
