/*
 * Draws the standard search icon with a null content description, so accessibility services treat
 * it as decorative.
 */
package snr.keikopos.feature.ppob

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun PpobHargaSearchIcon() {
  Icon(Icons.Default.Search, contentDescription = null)
}
