/*
 * Keeps two composable lambdas as object-level values so each is built once and shared: a top-bar
 * action row showing the help button for this screen, and a small search icon.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.help.HelpButton

internal object ComposableSingletonsBiayaOperasionalScreenKt {
  // Top app bar actions: help button for this screen
  internal val helpActions: @Composable RowScope.() -> Unit = {
    HelpButton("Biaya Operasional")
  }

  /**
   * The null content description makes accessibility services treat the icon as decorative; it is
   * drawn at a fixed 18 dp.
   */
  internal val searchIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Search,
      contentDescription = null,
      modifier = Modifier.size(18.dp)
    )
  }
}
