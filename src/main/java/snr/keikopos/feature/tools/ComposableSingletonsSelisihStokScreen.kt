/*
 * Stores two composable lambdas as fields: a snackbar renderer that shows each SnackbarData at the
 * Danger toast level, and a RowScope header action holding a help button.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable

import snr.keikopos.feature.help.HelpButton
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.CustomToastSnackbar

internal object ComposableSingletonsSelisihStokScreen {

    val dangerSnackbar: @Composable (SnackbarData) -> Unit = { data: SnackbarData ->
        CustomToastSnackbar(data, ToastLevel.Danger)
    }

    val headerActions: @Composable RowScope.() -> Unit = {
        HelpButton("Selisih Stok")
    }

}
