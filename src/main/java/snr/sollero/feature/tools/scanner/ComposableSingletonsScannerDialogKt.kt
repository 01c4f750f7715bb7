/*
 * Holds one shared composable lambda whose body emits no UI.
 */
package snr.sollero.feature.tools.scanner

import androidx.compose.runtime.Composable

internal object ComposableSingletonsScannerDialogKt {
  public val lambda22970015: @Composable() () -> Unit = {}
}
