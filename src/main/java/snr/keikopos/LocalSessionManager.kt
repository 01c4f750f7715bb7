/*
 * Composition local whose default, used when nothing is provided, is SessionManager.instance.
 */
package snr.keikopos

import androidx.compose.runtime.staticCompositionLocalOf
import snr.keikopos.data.SessionManager

val LocalSessionManager = staticCompositionLocalOf{
    SessionManager.instance
}
