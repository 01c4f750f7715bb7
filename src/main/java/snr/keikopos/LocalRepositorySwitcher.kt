/*
 * Supplies the RepositorySwitcher to composables; reading it without a provider throws an error.
 */
package snr.keikopos

import androidx.compose.runtime.staticCompositionLocalOf
import snr.keikopos.shared.repository.RepositorySwitcher

val LocalRepositorySwitcher = staticCompositionLocalOf<RepositorySwitcher> {
    error("No RepositorySwitcher provided")
}
